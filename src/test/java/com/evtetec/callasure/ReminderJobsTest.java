/*
 * Robolectric tests of the reminder app from end to end: adding reminders from the drawer, call
 * detection opening the add screen, the type filter and its saved choice, row and detail views,
 * editing and deleting, status and label rules, and database order. setUp registers the phone
 * providers and opens MyDBHandler on the same Application the app uses, so rows added here are the
 * ones MainActivity lists. Calendar writes are checked through the insert, update and delete
 * statements that the shadow content resolver records, in the order they were made.
 */
package com.evtetec.callasure;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
	/**
	 * Uses the same minute-resolution pattern as reminder date times, so a time made here can be
	 * up to a minute earlier than the clock.
	 */
	static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	MyDBHandler db;

	@Before
	public void setUp() {
		Phone.install();
		db = new MyDBHandler(Phone.app(), 2);
	}

	static String minutesFromNow(int minutes) {
		// The long factor makes the product a long; -1 gives a time one minute ago.
		return FORMAT.format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	static ShadowContentResolver resolver() {
		return shadowOf(Phone.app().getContentResolver());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static View row(MainActivity activity, int group) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.allReminderItemsLV);
		// Builds a fresh collapsed view of the group, as the list would show it.
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	static int rowCount(MainActivity activity) {
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.allReminderItemsLV)).getExpandableListAdapter();
		// A null adapter counts as zero rows.
		return adapter == null ? 0 : adapter.getGroupCount();
	}

	/** Opens the add reminder screen from the drawer, sets the time and notes, and taps a button. */
	ActivityController<AddReminderActivity1> addFromDrawer(MainActivity main, int time, String notes, int button) {
		// Drawer row 1 must start AddReminderActivity1 with the caller name, the number and a
		// started-from value of 0.
		Intent intent = Phone.drawer(main, 1);
		assertEquals(AddReminderActivity1.class.getName(), intent.getComponent().getClassName());
		assertEquals("Airtel", intent.getStringExtra(MainActivity.CALLER_NAME));
		assertEquals("121", intent.getStringExtra(MainActivity.CALLER_NO));
		assertEquals(0, intent.getIntExtra(MainActivity.EVENT_STARTED_FROM, -1));
		// The add screen is built from the very intent the drawer started, so it sees the same
		// extras.
		ActivityController<AddReminderActivity1> add = Robolectric.buildActivity(AddReminderActivity1.class, intent).setup();
		assertEquals("Airtel", text(add.get().getWindow().getDecorView(), R.id.callerNameTV));
		((SeekArc) add.get().findViewById(R.id.seekArc)).setProgress(time);
		((EditText) add.get().findViewById(R.id.notesET)).setText(notes);
		// The button decides the outcome: callBackBTN stores a call back, expectCallBTN stores an
		// expect call and cancelBTN stores nothing.
		add.get().findViewById(button).performClick();
		return add;
	}

	@Test
	public void addFromTheDrawerStoresTheReminderAndItsCalendarEvent() {
		ActivityController<MainActivity> main = Phone.launch();
		// Clock readings on both sides of the tap bound the event start: 30 minutes adds 1,800,000
		// ms to each of them.
		long before = System.currentTimeMillis();
		ActivityController<AddReminderActivity1> add = addFromDrawer(main.get(), 30, "Bring the bill", R.id.callBackBTN);
		long after = System.currentTimeMillis();
		assertTrue(add.get().isFinishing());

		// -1 asks for every type; the single stored row comes first.
		ReminderItem stored = db.getAllReminderItems(-1).get(0);
		assertEquals(0, stored.getReminderType());
		assertEquals(30, stored.getReminderOccurTime());
		assertEquals(0, stored.getReminderOccurTimeUnit());
		assertEquals("Bring the bill", stored.getReminderDesc());
		assertEquals("121", stored.getReminderContactNo());
		// Matches the EVENT_ID that the alert row below was inserted with.
		assertEquals(1, stored.getReminderCalEventId());

		ContentValues event = resolver().getInsertStatements().get(0).getContentValues();
		long start = event.getAsLong(CalendarContract.Events.DTSTART);
		assertTrue(start >= before + 30 * 60000 && start <= after + 30 * 60000);
		// The event lasts 300,000 ms, which is five minutes.
		assertEquals(start + 300000, (long) event.getAsLong(CalendarContract.Events.DTEND));
		assertEquals("Call Back Airtel", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("Bring the bill", event.getAsString(CalendarContract.Events.DESCRIPTION));
		ContentValues alert = resolver().getInsertStatements().get(1).getContentValues();
		assertEquals(CalendarContract.Reminders.CONTENT_URI, resolver().getInsertStatements().get(1).getUri());
		// The alert fires 2 minutes before the event starts.
		assertEquals(2, (int) alert.getAsInteger(CalendarContract.Reminders.MINUTES));
		assertEquals(1, (long) alert.getAsLong(CalendarContract.Reminders.EVENT_ID));

		// Pausing and resuming makes MainActivity list the stored reminder, which the asserts
		// below need.
		main.pause().resume();
		assertEquals("Call Back Airtel after 30 minutes. Bring the bill", text(row(main.get(), 0), R.id.reminderItemDesc));
		assertTrue(text(row(main.get(), 0), R.id.reminderItemStatus).startsWith("Upcoming in "));
	}

	@Test
	public void cancelStoresNothingAndEmptyNotesStillSave() {
		ActivityController<MainActivity> main = Phone.launch();
		addFromDrawer(main.get(), 10, "Not kept", R.id.cancelBTN);
		// With no rows, the database answers null rather than an empty list.
		assertNull(db.getAllReminderItems(-1));
		addFromDrawer(main.get(), 10, "", R.id.expectCallBTN);
		main.pause().resume();
		assertEquals(1, rowCount(main.get()));
		// Empty notes still leave the period and space after the time.
		assertEquals("Expect Call from Airtel after 10 minutes. ", text(row(main.get(), 0), R.id.reminderItemDesc));
	}

	@Test
	public void aCallThatEndsOpensTheAddReminderScreenForItsNumber() {
		// Two start commands must neither open a screen nor register a second listener; the single
		// screen per call checked below shows the second point.
		ServiceController<CallDetectService> service = Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		TelephonyManager tm = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);

		// The states are TelephonyManager codes: 1 is ringing, 2 is off hook and 0 is idle. The
		// first call is answered and then ends; the second rings out unanswered.
		int[][] calls = { { 1, 2, 0 }, { 1, 0 } };
		for (int[] states : calls) {
			for (int state : states) {
				shadowOf(tm).setCallState(state, "5550101");
			}
			// Each call, on reaching idle, must open exactly one screen carrying the ringing
			// number and a started-from value of 1.
			Bundle extras = shadowOf(Phone.app()).getNextStartedActivity().getExtras();
			assertEquals("5550101", extras.getString(MainActivity.CALLER_NO));
			assertEquals(1, extras.getInt(MainActivity.EVENT_STARTED_FROM));
			assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		}

		// The number of an outgoing call comes only from this broadcast, since the state changes
		// below carry null.
		Phone.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550202"));
		// Runs the queued broadcast delivery before the call states change.
		ShadowLooper.idleMainLooper();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Intent opened = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(AddReminderActivity1.class.getName(), opened.getComponent().getClassName());
		assertEquals("5550202", opened.getStringExtra(MainActivity.CALLER_NO));

		// Once the service is destroyed, a full call must start nothing.
		service.destroy();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void theCallReceiverKeepsOneListenerForEveryBroadcast() {
		TelephonyManager tm = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
		CallHelper.AllCallDetectReceiver receiver = new CallHelper.AllCallDetectReceiver();
		// The first broadcast registers the listener with the telephony manager.
		receiver.onReceive(Phone.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		PhoneStateListener listener = shadowOf(tm).getListener();
		// Drops anything started so far, so the check at the end sees only this call's screen.
		shadowOf(Phone.app()).clearNextStartedActivities();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
		receiver.onReceive(Phone.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// A second broadcast must keep the same listener rather than add another.
		assertSame(listener, shadowOf(tm).getListener());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("5550101", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra(MainActivity.CALLER_NO));
	}

	@Test
	public void theFilterListsOneTypeAndIsKeptForTheNextStart() {
		// A call back (type 0) and a type 2 reminder; with no filter saved, both are listed.
		db.addReminderItem(Phone.reminder(0, minutesFromNow(0), 30, 0, "Ann", "5550101", "Ring"));
		db.addReminderItem(Phone.reminder(2, minutesFromNow(-1), 2, 1, "", "", "Milk"));
		MainActivity main = Phone.launch().get();
		assertEquals(2, rowCount(main));

		// Tapping the type field opens the picker; its item 1 narrows the list to call backs,
		// shown as CB.
		main.findViewById(R.id.reminderItemType2).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Pick a Reminder Type", picker.getTitle().toString());
		picker.clickOnItem(1);
		assertEquals("CB", text(main.getWindow().getDecorView(), R.id.reminderItemType1));
		assertEquals(1, rowCount(main));
		assertEquals("CB", text(row(main, 0), R.id.reminderItemTypeTV));

		// A fresh launch reads the saved filter, so it starts with CB and one row; picker item 0
		// then shows both reminders again.
		MainActivity next = Phone.launch().get();
		assertEquals("CB", text(next.getWindow().getDecorView(), R.id.reminderItemType1));
		assertEquals(1, rowCount(next));
		next.findViewById(R.id.reminderItemType3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, rowCount(next));
	}

	@Test
	public void rowsShowTheirDetailDialTheirNumberAndOpenReminderInfo() {
		// The 2020 note has long expired while the call back is current, so the call back leads
		// the newest-first list.
		db.addReminderItem(Phone.reminder(2, "2020-01-01 10:00", 5, 0, "", "", "Milk"));
		db.addReminderItem(Phone.reminder(0, minutesFromNow(0), 30, 0, "Ann", "5550101", "Ring"));
		MainActivity main = Phone.launch().get();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.allReminderItemsLV);

		View callBack = row(main, 0);
		assertEquals("CB", text(callBack, R.id.reminderItemTypeTV));
		assertEquals("Call Back Ann after 30 minutes. Ring", text(callBack, R.id.reminderItemDesc));
		assertTrue(text(callBack, R.id.reminderItemStatus).startsWith("Upcoming in "));
		View note = row(main, 1);
		assertEquals("Note: Milk", text(note, R.id.reminderItemDesc));
		assertEquals("Expired", text(note, R.id.reminderItemStatus));
		// The short date is the day and month of the reminder's date time.
		assertEquals("01-Jan", text(note, R.id.reminderFormattedDate));

		View detail = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("Call Back", text(detail, R.id.reminderInfoTitleTV));
		// The notify time text holds two spaces between the number and the unit.
		assertEquals("In 30  minutes.", text(detail, R.id.reminderInfoNotifyTimeTV));
		// Tapping the number dials it with ACTION_CALL and a tel: URI.
		detail.findViewById(R.id.reminderInfoCallerNoTV).performClick();
		Intent dial = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:5550101", dial.getDataString());
		View noNumber = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("Not Set", text(noNumber, R.id.reminderInfoCallerNoTV));
		// A reminder with an empty number shows Not Set, and tapping its icon starts nothing.
		noNumber.findViewById(R.id.reminderInfoCallerNoIconTV).performClick();
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());

		list.expandGroup(0);
		// With group 0 expanded, its child takes flat position 1, so position 2 is group 1, the
		// note, whose long click opens the info dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Reminder Info", shadowOf(info).getTitle().toString());
		assertEquals("Notes", ((TextView) info.findViewById(R.id.reminderInfoTitleTV)).getText().toString());
		assertEquals("Milk", ((TextView) info.findViewById(R.id.reminderInfoNotesTV)).getText().toString());
	}

	@Test
	public void editUpdatesTheReminderAndItsEventAndDeleteRemovesThem() {
		// Ann is a call back with event 7 and Bob an expect call with event 8 set a minute
		// earlier, so Bob is row 1.
		db.addReminderItem(Phone.reminder(0, minutesFromNow(0), 30, 0, "Ann", "5550101", "Ring"));
		db.addReminderItem(Phone.reminder(1, minutesFromNow(-1), 2, 1, "Bob", "5550202", "Wait"));
		MainActivity main = Phone.launch().get();

		row(main, 1).findViewById(R.id.reminderItemEdit).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("Update Reminder ", shadowOf(update).getTitle().toString());
		// Unit 1 is hours, so 2 shows as 2 Hours.
		assertEquals("2 Hours", ((TextView) update.findViewById(R.id.seekArcProgress)).getText().toString());
		assertEquals("Wait", ((EditText) update.findViewById(R.id.notesET)).getText().toString());
		// Cancel leaves the stored notes as they were.
		update.findViewById(R.id.cancelBTN).performClick();
		assertEquals("Wait", db.getAllReminderItems(1).get(0).getReminderDesc());

		row(main, 1).findViewById(R.id.reminderItemEdit).performClick();
		update = ShadowDialog.getLatestDialog();
		((SeekArc) update.findViewById(R.id.seekArc)).setProgress(5);
		((EditText) update.findViewById(R.id.notesET)).setText("Bring keys");
		// The stored time and notes take the arc's 5 and the new text.
		update.findViewById(R.id.updateBTN).performClick();
		ReminderItem updated = db.getAllReminderItems(1).get(0);
		assertEquals(5, updated.getReminderOccurTime());
		assertEquals("Bring keys", updated.getReminderDesc());
		// Bob's event id, 8, addresses the update.
		assertEquals(CalendarContract.Events.CONTENT_URI + "/8", resolver().getUpdateStatements().get(0).getUri().toString());
		assertEquals("Expect Call from Bob", resolver().getUpdateStatements().get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
		// The event keeps the alert it was created with.
		assertTrue(resolver().getInsertStatements().isEmpty());
		// Updated now, it is the newest and leads the list.
		assertEquals("Expect Call from Bob after 5 hours. Bring keys", text(row(main, 0), R.id.reminderItemDesc));

		// On 4.1.1 the event is deleted and put in again, and the new event gets the alert.
		ShadowBuild.setVersionRelease("4.1.1");
		row(main, 0).findViewById(R.id.reminderItemEdit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.updateBTN).performClick();
		// The old event 8 is deleted before the new one is put in.
		assertEquals(CalendarContract.Events.CONTENT_URI + "/8", resolver().getDeleteStatements().get(0).getUri().toString());
		long event = db.getAllReminderItems(1).get(0).getReminderCalEventId();
		// Insert 1 is the alert, and its event id must be the new event id that the database now
		// holds.
		assertEquals(CalendarContract.Reminders.CONTENT_URI, resolver().getInsertStatements().get(1).getUri());
		assertEquals(event, (long) resolver().getInsertStatements().get(1).getContentValues().getAsLong(CalendarContract.Reminders.EVENT_ID));

		row(main, 1).findViewById(R.id.reminderItemEdit).performClick();
		// Row 1 is now Ann; deleting removes her event 7 and her row, which leaves no call backs.
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteBTN).performClick();
		assertEquals(CalendarContract.Events.CONTENT_URI + "/7", resolver().getDeleteStatements().get(1).getUri().toString());
		assertNull(db.getAllReminderItems(0));
		assertEquals(1, rowCount(main));
	}

	@Test
	public void reminderStatusCountdownAndLabelRules() {
		// A type 1 reminder set 30 minutes ago with 1 unit of hours ends about 30 minutes from
		// now; the date's minute rounding allows 29 to 31.
		ReminderItem item = Phone.reminder(1, FORMAT.format(new Date(System.currentTimeMillis() - 30 * 60000L)), 1, 1, "", "", "");
		assertTrue(item.getReminderStatusMsg().matches("Upcoming in (29|30|31) mins"));
		assertEquals(0, item.getReminderStatus());
		// Set 19.5 hours ago with unit 2, days, a time of 1 ends 4.5 hours ahead, which is shown
		// truncated as 4 hrs.
		item.setDateTime(FORMAT.format(new Date(System.currentTimeMillis() - 19 * 3600000L - 1800000L)));
		item.setReminderOccurTimeUnit(2);
		assertEquals("Upcoming in 4 hrs", item.getReminderStatusMsg());
		// Three days end 52.5 hours ahead, which shows as 2 days.
		item.setReminderOccurTime(3);
		assertEquals("Upcoming in 2 days", item.getReminderStatusMsg());
		// A 2020 date is past its end, so the status turns from 0 to 1.
		item.setDateTime("2020-01-01 10:00");
		assertEquals("Expired", item.getReminderStatusMsg());
		assertEquals(1, item.getReminderStatus());
		item.setReminderOccurTimeUnit(0);
		item.setReminderOccurTime(45);
		// With unit 0, minutes, the end is the date time plus 45 minutes.
		assertEquals("2020-01-01 10:45", item.getFormattedEndDate());

		// Type 9 gets the call back labels.
		item.setReminderType(9);
		assertEquals("Call Back", item.getReminderTypeText());
		assertEquals("CB", item.getFormattedReminderType());
		item.setReminderType(1);
		assertEquals("Expect Call", item.getReminderTypeText());
		assertEquals("EC", item.getFormattedReminderType());
		item.setReminderOccurTimeUnit(7);
		// The unknown unit 7 gives the minutes text.
		assertEquals(" minutes.", item.getTimeUnitString());
	}

	@Test
	public void theDatabaseFiltersByTypeAnswersNewestFirstAndNullWhenEmpty() {
		// An empty table answers null.
		assertNull(db.getAllReminderItems(-1));
		db.addReminderItem(Phone.reminder(0, "2024-05-01 09:00", 5, 0, "", "", "a"));
		db.addReminderItem(Phone.reminder(0, "2024-05-01 11:00", 5, 0, "", "", "c"));
		db.addReminderItem(Phone.reminder(1, "2024-05-01 10:00", 5, 0, "", "", "b"));
		List<String> all = new ArrayList<String>();
		for (ReminderItem item : db.getAllReminderItems(-1)) {
			all.add(item.getReminderDesc());
		}
		// Rows come back newest date time first, not in insert order: 11:00, then 10:00, then
		// 09:00.
		assertEquals("[c, b, a]", all.toString());
		ArrayList<ReminderItem> callBacks = db.getAllReminderItems(0);
		assertEquals(2, callBacks.size());
		assertEquals("c", callBacks.get(0).getReminderDesc());
		// A type with no rows answers null, as an empty table does.
		assertNull(db.getAllReminderItems(2));
	}
}
