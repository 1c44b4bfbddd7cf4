/*
 * Lets the user pick a delay, made of a unit from the combo bar and an amount from the arc, type
 * notes, and pick a reminder type. It then inserts a calendar event that starts after that delay,
 * with an alert, and stores the reminder row with the event id. onCreate reads the caller from the
 * intent extras and wires the controls. setTimeUnit resets the arc and calls showTimeValue, which
 * keeps timeUnit, timeValue and reminderItem's occur fields in step. saveReminder later reads
 * those same fields.
 */
package com.evtetec.callasure;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.infteh.comboseekbar.ComboSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The add reminder screen, opened from the drawer (EVENT_STARTED_FROM 0) and by CallHelper when a
 * call ends (1) for MainActivity.CALLER_NAME and CALLER_NO. Each type button saves the reminder
 * with its calendar event and alert, as ReminderExpandableArrayAdapter.updateReminderRecord builds
 * them, and closes the screen.
 */
public class AddReminderActivity1 extends Activity {
	/** Rows are indexed by timeUnit (0 Minutes, 1 Hours, 2 Days); each row is {max, interval}. */
	private int timeValueRange [][] = { {60,5}, {24,1}, {15,1}} ;
	/**
	 * Milliseconds per unit, indexed like the rows above: one minute, one hour, one day. For
	 * example, 2 Hours is 2 * 3600000 = 7200000 ms.
	 */
	private long unitMillis [] = { 60000, 3600000, 86400000 };
	private String timeUnitNames [] = { "Minutes", "Hours", "Days" };
	/**
	 * timeUnit indexes all three arrays. timeValue is the amount last shown on the arc.
	 * saveReminder reads both when it computes the event start.
	 */
	int timeUnit = 0, timeValue;
	String callerName, callerNo;
	/**
	 * One item serves the whole screen. showTimeValue rewrites its time fields on each arc change,
	 * and saveReminder fills in the rest before storing it.
	 */
	ReminderItem reminderItem = new ReminderItem();
	MyDBHandler dbHandler;
	SeekArc mSeekArc;
	TextView mSeekArcProgress, reminderDateTV, reminderTimeTV;
	EditText notes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addreminder1);
		dbHandler = new MyDBHandler(this, 2);
		Bundle extras = getIntent().getExtras();
		// A missing key yields "". insertInNotes then shows its not-set toast, and a type 1 title
		// drops "from".
		callerName = extras.getString(MainActivity.CALLER_NAME, "");
		callerNo = extras.getString(MainActivity.CALLER_NO, "");
		((TextView) findViewById(R.id.callerNameTV)).setText(callerName);
		((TextView) findViewById(R.id.callerNoTV)).setText(callerNo);
		mSeekArc = (SeekArc) findViewById(R.id.seekArc);
		mSeekArcProgress = (TextView) findViewById(R.id.seekArcProgress);
		reminderDateTV = (TextView) findViewById(R.id.reminderDateTV);
		reminderTimeTV = (TextView) findViewById(R.id.reminderTimeTV);
		notes = (EditText) findViewById(R.id.notesET);

		ComboSeekBar csb = (ComboSeekBar) findViewById(R.id.comboSeekBar1);
		// The list order matches the array indices, so the clicked position can be used directly
		// as timeUnit.
		csb.setAdapter(Arrays.asList(timeUnitNames));
		csb.setSelection(timeUnit);
		csb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setTimeUnit(position);
			}
		});
		mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				showTimeValue(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}
		});
		// Runs after the arc listener is attached, so the arc starts at 5 Minutes and timeValue is
		// set even if the user saves without touching the arc.
		setTimeUnit(timeUnit);

		findViewById(R.id.contactNameTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insertInNotes(callerName, "Phone Name Not Set!!! ");
			}
		});
		findViewById(R.id.contatcNoTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insertInNotes(callerNo, "Contact Number Not Set!!! ");
			}
		});
		findViewById(R.id.clearTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notes.setText("");
			}
		});
		int[] typeButtons = { R.id.callBackBTN, R.id.expectCallBTN, R.id.quickNoteBTN };
		for (int i = 0; i < typeButtons.length; i++) {
			// The loop index 0, 1 or 2 becomes the reminder type. It is copied to a final local so
			// each listener keeps its own value.
			final int reminderType = i;
			findViewById(typeButtons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveReminder(reminderType);
				}
			});
		}
		findViewById(R.id.cancelBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The arc takes the unit's range and starts at its first step. */
	private void setTimeUnit(int unit) {
		timeUnit = unit;
		// Each row holds {max, interval}; for example, Hours gives max 24 with steps of 1.
		mSeekArc.setMax(timeValueRange[timeUnit][0], timeValueRange[timeUnit][1]);
		mSeekArc.setProgress(timeValueRange[timeUnit][1]);
		// Called directly, so the labels update whether or not setProgress notifies the listener.
		showTimeValue(timeValueRange[timeUnit][1]);
	}

	/** Shows the time value and, as the update dialog does, the date and time it ends at. */
	private void showTimeValue(int value) {
		timeValue = value;
		mSeekArcProgress.setText(String.valueOf(timeValue) + " " + timeUnitNames[timeUnit]);
		// The base time is reset to now on each change, so the end date shown is now plus the
		// chosen delay.
		reminderItem.setDateTime(reminderItem.getCurrentDate());
		reminderItem.setReminderOccurTime(timeValue);
		reminderItem.setReminderOccurTimeUnit(timeUnit);
		reminderTimeTV.setText(reminderItem.getFormattedTime(reminderItem.getFormattedEndDate()) + " Hrs");
		reminderDateTV.setText(reminderItem.getFormattedDate(reminderItem.getFormattedEndDate()));
	}

	/** Puts the text at the cursor, or in place of the selection, as the update dialog does. */
	private void insertInNotes(String text, String notSetMessage) {
		if ("".equals(text)) {
			Toast.makeText(this, notSetMessage, Toast.LENGTH_SHORT).show();
		} else {
			// getSelectionStart and getSelectionEnd return -1 when there is no cursor, so clamping
			// to 0 inserts at the start.
			int start = Math.max(notes.getSelectionStart(), 0);
			int end = Math.max(notes.getSelectionEnd(), 0);
			// min and max handle a selection dragged backwards. For example, a selection from 7 to
			// 2 replaces characters 2 to 7, and a cursor at 4 inserts at 4.
			notes.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
		}
	}

	private void saveReminder(int reminderType) {
		reminderItem.setDateTime(reminderItem.getCurrentDate());
		reminderItem.setReminderType(reminderType);
		reminderItem.setReminderDesc(notes.getText().toString());
		reminderItem.setReminderContactName(callerName);
		reminderItem.setReminderContactNo(callerNo);
		reminderItem.setReminderStatus(0);

		String reminderTitle;
		// Type 0 keeps "Call Back " even with an empty name. Type 1 omits "from" when the name is
		// empty. Any other type is titled Notes.
		if (reminderType == 0) {
			reminderTitle = "Call Back " + callerName;
		} else if (reminderType == 1) {
			reminderTitle = callerName.length() == 0 ? "Expect Call " : "Expect Call from " + callerName;
		} else {
			reminderTitle = "Notes";
		}
		// The product is a long because unitMillis is long. For example, 3 Days is now + 3 *
		// 86400000 = now + 259200000.
		long start = System.currentTimeMillis() + unitMillis[timeUnit] * timeValue;
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.DTSTART, start);
		// The event always lasts five minutes (300000 ms).
		values.put(CalendarContract.Events.DTEND, start + 300000);
		values.put(CalendarContract.Events.TITLE, reminderTitle);
		values.put(CalendarContract.Events.DESCRIPTION, reminderItem.getReminderDesc());
		values.put(CalendarContract.Events.CALENDAR_ID, 1L);
		// The Calendar provider requires EVENT_TIMEZONE when inserting an event with DTSTART.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
		// The new event's id is the last path segment of the URI the provider returns.
		long eventID = Long.parseLong(eventUri.getLastPathSegment());

		// Cleared so the event columns do not go into the reminder insert.
		values.clear();
		// The alert fires 2 minutes before the event starts.
		values.put(CalendarContract.Reminders.MINUTES, 2);
		values.put(CalendarContract.Reminders.EVENT_ID, eventID);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
		// The event id is kept on the row so the stored reminder can refer to its calendar event.
		reminderItem.setReminderCalEventId(eventID);
		dbHandler.addReminderItem(reminderItem);
		finish();
	}
}
