/*
 * Shows stored reminders in an expandable list, where each group row is a one-line summary and its
 * single child is a detail panel, and lets the user edit or delete a reminder through a dialog. An
 * Edit tap on a group row puts that row's item into reminderInfo and opens the dialog built by
 * updateReminderItem. The dialog's unit bar and value arc write the shared timeUnit and timeValue
 * fields, which updateReminderRecord later reads. Update and Delete both change the Android
 * calendar event and the MyDBHandler row. Both then refill allReminderItemList from the database
 * using the display filter kept in shared preferences, and notify MainActivity.reminderAdapter.
 * The dialog, its widgets and the edit state live in fields, so each new dialog replaces the
 * fields of the previous one.
 */
package com.evtetec.callasure;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.infteh.comboseekbar.ComboSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Backs the list with its own list of items; group and child positions index the same list, so
 * group n and its child both show item n.
 */
public class ReminderExpandableArrayAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Filled from the constructor argument. Only removeAllGroup, addAllGroup and the dialog's
	 * Update and Delete buttons change it afterwards.
	 */
	private ArrayList<ReminderItem> allReminderItemList = null;
	/**
	 * Item being edited in the dialog. The Edit listener replaces it with the tapped row's item,
	 * which is the same object held in allReminderItemList, so setters called on it change that
	 * list entry directly.
	 */
	ReminderItem reminderInfo = new ReminderItem ();

	//Context variable
	Context ctx;
	
	/**
	 * Index of the selected unit (0 Minutes, 1 Hours, 2 Days), set by setTimeUnitWheel and the
	 * unit bar. It indexes timeValueRange and timeUnitNames, and updateReminderRecord stores it on
	 * the item.
	 */
	int timeUnit = 0 ;
	
	protected boolean mAnimationHasEnded = false;
	
	//Database variable
	MyDBHandler dbHandler;
	SharedPreferences userInfo;
	private static final int GET_PHONE_NUMBER = 3007;
	
	/**
	 * Filter passed to MyDBHandler.getAllReminderItems when reloading. It is read from the
	 * "callasureinfo" preference of the same name, with -1 when absent, and read again before each
	 * Update or Delete so the reload uses the current stored value.
	 */
	int reminderTypeTobeDisplayed;
	
	/**
	 * Adds the given items to this adapter's own list, so later additions to or removals from the
	 * caller's list do not show here until addAllGroup or a reload.
	 */
	public ReminderExpandableArrayAdapter(Context context, ArrayList<ReminderItem> reminderItemList) {
		 ctx = context;
		 dbHandler = new MyDBHandler(ctx, 1);

		if (allReminderItemList == null) {
			allReminderItemList = new ArrayList<ReminderItem>();
		}
		allReminderItemList.addAll(reminderItemList);
		userInfo = ctx.getSharedPreferences("callasureinfo", Context.MODE_PRIVATE);
		reminderTypeTobeDisplayed = userInfo.getInt("reminderTypeTobeDisplayed", -1);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * Each group has exactly one child, and that child is the group's own item shown in detail.
	 * childPosition is therefore ignored.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return allReminderItemList.get(groupPosition);
	}

	/**
	 * Each group has one child, so this returns 0 for every child the list asks for.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Fills the detail panel for item groupPosition, reusing convertView through its
	 * ChildViewHolder tag when one is given. An empty contact name or number is shown as "Not
	 * Set", and an empty description as "None".
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ReminderItem currentReminderInfo = (ReminderItem) getChild(groupPosition, childPosition);

		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.showreminderinfo, null);
			
			childViewHolder.reminderInfoTitle = (TextView) convertView.findViewById(R.id.reminderInfoTitleTV);
			childViewHolder.reminderInfoCallerName	= (TextView) convertView.findViewById(R.id.reminderInfoCallerNameTV);
			childViewHolder.reminderInfoCallerNo	= (TextView) convertView.findViewById(R.id.reminderInfoCallerNoTV);
			childViewHolder.reminderInfoCallerNoIconTV	= (TextView) convertView.findViewById(R.id.reminderInfoCallerNoIconTV);
			childViewHolder.reminderInfoDate		= (TextView) convertView.findViewById(R.id.reminderInfoDateTV);
			childViewHolder.reminderInfoNotify 		= (TextView) convertView.findViewById(R.id.reminderInfoNotifyTimeTV);
			childViewHolder.reminderInfoNotes 		= (TextView) convertView.findViewById(R.id.reminderInfoNotesTV);
			childViewHolder.reminderInfoStatus 		= (TextView) convertView.findViewById(R.id.reminderInfoStatusTV);
			childViewHolder.reminderItemShowInfoLV 	= (LinearLayout) convertView.findViewById(R.id.reminderItemShowInfoLV);
			convertView.setTag(childViewHolder);
			
			// Click listeners are attached only when the view is inflated. They read the number
			// from the holder's text at click time, so a recycled view dials the number of the
			// item it is currently bound to.
			final ChildViewHolder holder = childViewHolder;
			
			childViewHolder.reminderInfoCallerNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Not Set" is the placeholder written below for an empty number, so tapping it
				// places no call; any other text is dialled directly with ACTION_CALL.
				if (!holder.reminderInfoCallerNo.getText().equals("Not Set")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+holder.reminderInfoCallerNo.getText().toString()));
					ctx.startActivity(callIntent);
				}
			}
		});
			
			// Gives the icon beside the number the same dial behaviour as the number text.
			childViewHolder.reminderInfoCallerNoIconTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!holder.reminderInfoCallerNo.getText().equals("Not Set")) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+holder.reminderInfoCallerNo.getText().toString()));
						ctx.startActivity(callIntent);
					}
				}
			});
			
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		childViewHolder.reminderInfoTitle.setText(currentReminderInfo.getReminderTypeText());
		if ( currentReminderInfo.getReminderContactName().length() == 0) {
			childViewHolder.reminderInfoCallerName.setText("Not Set");
		}
		else { 
			childViewHolder.reminderInfoCallerName.setText(currentReminderInfo.getReminderContactName());
		}
		if ( currentReminderInfo.getReminderContactNo().length() == 0) {
			childViewHolder.reminderInfoCallerNo.setText("Not Set");
		}
		else { 
			childViewHolder.reminderInfoCallerNo.setText(currentReminderInfo.getReminderContactNo());
		}
		childViewHolder.reminderInfoDate.setText(currentReminderInfo.getDateTime());
		childViewHolder.reminderInfoNotify.setText(currentReminderInfo.getNotifyTime());
		if (currentReminderInfo.getReminderDesc().equals("") || currentReminderInfo.getReminderDesc().equals(null)	) {
			childViewHolder.reminderInfoNotes.setText("None");
		}
		else {
			childViewHolder.reminderInfoNotes.setText(currentReminderInfo.getReminderDesc());
		}

		childViewHolder.reminderInfoStatus.setText(currentReminderInfo.getReminderStatusMsg());

		if (groupPosition%2 == 0)     {
			childViewHolder.reminderItemShowInfoLV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col8));
		}
		else {
			childViewHolder.reminderItemShowInfoLV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col8));
		}
		return convertView;
	}

	/**
	 * Always one child: the detail panel of the group's own item.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return allReminderItemList.get(groupPosition);
	}

	public int getGroupCount() {
		return allReminderItemList.size();
	}

	/**
	 * Group ids are positions, so they shift whenever the list is refilled; this matches
	 * hasStableIds returning false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Nothing is notified here or in addAllGroup. The caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void removeAllGroup () {
		allReminderItemList.clear();
	}
	
	public int getListSize () {
		return allReminderItemList.size();
	}
	
	public void addAllGroup (ArrayList<ReminderItem> latestList) {
		allReminderItemList.addAll(latestList);
	}

	
	/**
	 * Builds the summary row for item groupPosition. The Edit view's tag is reset to the current
	 * item on every bind, so its listener, attached once per inflated view, always edits the item
	 * the row now shows.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 
		final ReminderItem currentReminderInfo = (ReminderItem)getGroup(groupPosition);
		
	ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.remindertemview, null);
			viewHolder.reminderItemTypeRV =  (RelativeLayout) convertView.findViewById(R.id.reminderItemTypeRV);
			viewHolder.reminderItemTypeTV =  (TextView) convertView.findViewById(R.id.reminderItemTypeTV);
			viewHolder.reminderItemDescTV = (TextView) convertView.findViewById(R.id.reminderItemDesc);
			viewHolder.reminderItemStatus = (TextView) convertView.findViewById(R.id.reminderItemStatus);
			viewHolder.reminderItemEdit = (TextView) convertView.findViewById(R.id.reminderItemEdit);
			viewHolder.reminderItemEditLV = (LinearLayout) convertView.findViewById(R.id.reminderItemEditLV);
			viewHolder.reminderFormattedDate = (TextView) convertView.findViewById(R.id.reminderFormattedDate);
			convertView.setTag(viewHolder);
		    
			viewHolder.reminderItemEdit.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Takes the item from the tag set during binding, stores it as the
							// item under edit and opens the edit dialog.
							reminderInfo = (ReminderItem) v.getTag();
							updateReminderItem();
							}
						}
					);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		long calCount = groupPosition + 1;
		
		// The title depends on reminder type: 0 gives "Call Back", 1 gives "Expect Call" ("Expect
		// Call from" when a name follows), and any other value gives "Notes". The contact name is
		// appended only when it is not empty.
		String reminderTitle;
		if (currentReminderInfo.getReminderType() == 0) { 
			if (currentReminderInfo.getReminderContactName().length() == 0) {
				reminderTitle = "Call Back "; 
			}
			else {
				reminderTitle = "Call Back " + currentReminderInfo.getReminderContactName();	
			}
			
		}
		else if (currentReminderInfo.getReminderType() == 1){
			if (currentReminderInfo.getReminderContactName().length() == 0) {
				reminderTitle = "Expect Call "; 
			}
			else {				
				reminderTitle = "Expect Call from " + currentReminderInfo.getReminderContactName();	
			}			
		}
		else {
			reminderTitle = "Notes";
		}
		
		String reminderDesc	;
		
		// Types 0 and 1 get a time clause. Example: type 0, contact name N and occur time 30 give
		// "Call Back N after 30", then the item's unit string, a space and the description. Notes
		// get "Note: " followed by the description.
		if (currentReminderInfo.getReminderType() <= 1) {
			reminderDesc= reminderTitle +	
				 " after " + currentReminderInfo.getReminderOccurTime() +	
				 currentReminderInfo.getTimeUnitString() + " " ;
		}
		else {
			reminderDesc= "Note: ";
		}
		reminderDesc = reminderDesc +  currentReminderInfo.getReminderDesc();

		viewHolder.reminderItemDescTV.setText(reminderDesc);
		

		String reminderStatusMsg = currentReminderInfo.getReminderStatusMsg();
		
		viewHolder.reminderItemEdit.setTag(currentReminderInfo);
		viewHolder.reminderItemStatus.setText(reminderStatusMsg);
		viewHolder.reminderItemTypeTV.setText(currentReminderInfo.getFormattedReminderType());
		viewHolder.reminderFormattedDate.setText(currentReminderInfo.getFormattedDateTime());
		// Even and odd groups alternate between two background colours on every part of the row.
		// The colours are set on each bind so a recycled view does not keep the colour of its
		// previous position.
		if (groupPosition%2 == 0)     {
			viewHolder.reminderItemTypeRV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
			viewHolder.reminderItemTypeTV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
			viewHolder.reminderFormattedDate.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
			viewHolder.reminderItemDescTV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
			viewHolder.reminderItemStatus.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
			viewHolder.reminderItemEditLV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col2));
		}
		else {
			viewHolder.reminderItemTypeRV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
			viewHolder.reminderItemTypeTV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
			viewHolder.reminderFormattedDate.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
			viewHolder.reminderItemDescTV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
			viewHolder.reminderItemStatus.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
			viewHolder.reminderItemEditLV.setBackgroundColor(ctx.getResources().getColor(R.color.cas_col3));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached child-view lookups, stored as the inflated view's tag so findViewById runs once per
	 * inflated view.
	 */
	private static class ChildViewHolder {
		TextView reminderInfoTitle 			;
		TextView reminderInfoCallerName 	;
		TextView reminderInfoCallerNo 		;
		TextView reminderInfoCallerNoIconTV ;
		TextView reminderInfoDate 			;
		TextView reminderInfoNotify 		;
		TextView reminderInfoNotes 			;
		TextView reminderInfoStatus 		;
		LinearLayout reminderItemShowInfoLV	;
	}
	
	/**
	 * Cached group-row lookups, kept as the row view's tag in the same way as ChildViewHolder.
	 */
	private static class ViewHolder {
		TextView reminderItemTypeTV ;
		TextView reminderItemDescTV ;
		TextView reminderItemStatus ;
		TextView reminderItemEdit ;
		TextView reminderFormattedDate;
		LinearLayout reminderItemEditLV;
		RelativeLayout reminderItemTypeRV;
	}
	
	/**
	 * The edit dialog and its widgets. They are replaced each time updateReminderItem runs, and
	 * the dialog's listeners and updateReminderRecord read them while the dialog is open.
	 */
	Dialog updateRecord;
	TextView reminderDateTV;
	TextView reminderTimeTV;
	ComboSeekBar csb ;
	private SeekArc mSeekArc;
	private TextView mSeekArcProgress;
    ArrayList<String> timeUnitNames; 
    /**
     * Amount currently chosen on the arc, in units of timeUnit; updateReminderRecord stores it on
     * the item.
     */
    int timeValue ;
	/**
	 * Rows are indexed by timeUnit (0 Minutes, 1 Hours, 2 Days, matching timeUnitNames). Each row
	 * is {max, interval} for the arc, so minutes run to 60 in steps of 5.
	 */
	private int timeValueRange [][] = { {60,5}, {24,1}, {15,1}} ;

    /**
     * Must run after the dialog's content view is set, since it looks its widgets up in
     * updateRecord. The unit names are added in the same order as the rows of timeValueRange, so
     * the position reported by the unit bar can index both.
     */
    private void initTimeUnitValue () {
    	timeUnitNames = new ArrayList<String >();
        timeUnitNames.add("Minutes");
        timeUnitNames.add("Hours");
        timeUnitNames.add("Days");
        
        mSeekArc = (SeekArc) updateRecord.findViewById(R.id.seekArc);
        mSeekArcProgress = (TextView) updateRecord.findViewById(R.id.seekArcProgress);

        // Initialize the ComboSeekBar
        ArrayList<String> dots = new ArrayList<String>();
        for (String s : timeUnitNames ) dots.add(s);

        csb = (ComboSeekBar) updateRecord.findViewById(R.id.comboSeekBar1);
        csb.setAdapter(dots);    	
    }
	 
	/**
	 * Opens a dialog preloaded with reminderInfo's time unit, amount and notes. Update writes the
	 * dialog's values to reminderInfo, the calendar and the database. Delete removes the calendar
	 * event and the database row. Both then reload the list and close the dialog, while Cancel
	 * only closes it.
	 */
	public void updateReminderItem() {
		updateRecord= new Dialog(ctx);
		updateRecord.setTitle("Update Reminder ");
		
		updateRecord.setContentView(R.layout.updatereminder1);
		reminderDateTV = (TextView) updateRecord.findViewById(R.id.reminderDateTV);
		reminderTimeTV = (TextView) updateRecord.findViewById(R.id.reminderTimeTV);
		initTimeUnitValue();

        // The unit must be set first, because setTimeValueWheel indexes timeValueRange and
        // timeUnitNames by timeUnit.
        setTimeUnitWheel(reminderInfo.getReminderOccurTimeUnit());
        setTimeValueWheel(reminderInfo.getReminderOccurTime());

		final EditText notes = (EditText) updateRecord.findViewById(R.id.notesET);

		// Name and number are captured when the dialog opens; the two insert controls paste these
		// values into the notes.
		final String callerName = reminderInfo.getReminderContactName();
		final String callerNo = reminderInfo.getReminderContactNo();

		notes.setText(reminderInfo.getReminderDesc());
		// When the notes field loses focus, the dialog window's soft input mode is set to hidden,
		// which hides the keyboard.
		notes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	                updateRecord.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	            }
	        }
	    });
				
		final Button updateBtn = (Button) updateRecord.findViewById(R.id.updateBTN);
		final Button deleteBtn = (Button) updateRecord.findViewById(R.id.deleteBTN);
		Button cancelBtn = (Button) updateRecord.findViewById(R.id.cancelBTN);

		TextView insertContactName = (TextView) updateRecord.findViewById(R.id.contactNameTV);		
		insertContactName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(callerName)) {
					Toast.makeText( updateRecord.getContext(), "Phone Name Not Set!!! ", Toast.LENGTH_SHORT).show();
				}
				else {
					// getSelectionStart and getSelectionEnd return -1 when the field has no
					// cursor, so both are raised to 0. Min and max then order them, since a
					// selection dragged backwards has its start after its end. Example: start 7
					// and end 3 replace 3..7 with the name, and with no cursor 0..0 inserts it at
					// the beginning.
					int start = Math.max(notes.getSelectionStart(), 0);
					int end = Math.max(notes.getSelectionEnd(), 0);
					notes.getText().replace(Math.min(start, end), Math.max(start, end),
					callerName, 0 , callerName.length()) ;
				}
			}
			});
		

		TextView insertContactNo = (TextView) updateRecord.findViewById(R.id.contatcNoTV);
		
		
		insertContactNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(callerNo)) {
					Toast.makeText( updateRecord.getContext(), "Contact Number Not Set!!! ", Toast.LENGTH_SHORT).show();
				}
				else {
					// Same insertion rule as for the name, applied to the number.
					int start = Math.max(notes.getSelectionStart(), 0);
					int end = Math.max(notes.getSelectionEnd(), 0);
					notes.getText().replace(Math.min(start, end), Math.max(start, end),
					callerNo, 0 , callerNo.length()) ;
				}
			}
			
			});
				
		
		TextView clearTV = (TextView) updateRecord.findViewById(R.id.clearTV);		
		clearTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notes.setText("");
			}	
		});
				
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRecord.dismiss();
			}	
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				reminderTypeTobeDisplayed = userInfo.getInt("reminderTypeTobeDisplayed", -1);
				long eventId = reminderInfo.getReminderCalEventId();
	            // The calendar event is deleted by its stored id before the database row. The list
	            // is then refilled from the database rather than by removing one entry, so it
	            // shows exactly what remains stored under the current filter.
	            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
	            ctx.getContentResolver().delete(deleteUri, null, null);
	            dbHandler.deleteReminderItemByRowId(reminderInfo.getReminderItemId());
	            
	            allReminderItemList.clear();
 			    MainActivity.reminderAdapter.notifyDataSetChanged();

	            // getAllReminderItems is called once to test for null and again to fetch the
	            // items; a null result leaves the list empty.
	            if (dbHandler.getAllReminderItems(reminderTypeTobeDisplayed) != null) {
					allReminderItemList.addAll(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed));
	            }
	            MainActivity.reminderAdapter.notifyDataSetChanged();
				updateRecord.dismiss();
			}
			});
			
			
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateReminderRecord must run before dbHandler.updateRecord, because it sets the
				// new time, notes, status and calendar event id on the item that is then saved. It
				// must also run before dismiss, since it reads the notes field from updateRecord.
				reminderTypeTobeDisplayed = userInfo.getInt("reminderTypeTobeDisplayed", -1);
				updateReminderRecord (reminderInfo);
				dbHandler.updateRecord (reminderInfo.getReminderItemId(), reminderInfo);
				
				allReminderItemList.clear();
 			   MainActivity.reminderAdapter.notifyDataSetChanged();

	            if (dbHandler.getAllReminderItems(reminderTypeTobeDisplayed) != null) {
					allReminderItemList.addAll(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed));
	            }
	            MainActivity.reminderAdapter.notifyDataSetChanged();
				updateRecord.dismiss();
			}
			});
			updateRecord.show();
		  }
	
	public void getContact() {
	}
	/**
	 * Pads a number to at least two digits: 7 gives "07", 12 gives "12" and 2024 gives "2024".
	 */
	private String formatData (int input) {
	return input > 9 ? "" + input : "0" + input; 
}
	
	/**
	 * Applies the dialog's values to the item and to its calendar event. It stamps the item with
	 * the current time as "yyyy-MM-dd HH:mm", stores timeValue and timeUnit, takes the description
	 * from the notes field and sets status 0. It then schedules the event timeValue units after
	 * now.
	 */
	public void updateReminderRecord (ReminderItem currentReminderInfo) {
		Calendar c = Calendar.getInstance(); 
		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinute ;
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		String s = formatData(mYear) + "-" + formatData(mMonth + 1) + "-" + formatData(mDay) + " " + formatData(mHour) + ":" + formatData(mMinute);
		Calendar cal = new GregorianCalendar();
		Date creationDate = cal.getTime(); 
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		currentReminderInfo.setDateTime(date_format.format(creationDate));
		currentReminderInfo.setReminderOccurTime(timeValue);
		currentReminderInfo.setReminderOccurTimeUnit(timeUnit);
		
		// The title is chosen by the same type rules as the group row and becomes the calendar
		// event's TITLE.
		String reminderTitle = null;
		if (currentReminderInfo.getReminderType() == 0) { 
			if (currentReminderInfo.getReminderContactName().length() == 0) {
				reminderTitle = "Call Back "; 
			}
			else {
				reminderTitle = "Call Back " + currentReminderInfo.getReminderContactName();	
			}
			
		}
		else if (currentReminderInfo.getReminderType() == 1){
			if (currentReminderInfo.getReminderContactName().length() == 0) {
				reminderTitle = "Expect Call "; 
			}
			else {				
				reminderTitle = "Expect Call from " + currentReminderInfo.getReminderContactName();	
			}			
		}
		else {
			reminderTitle = "Notes";
		}
		
		String reminderDesc	;
		if (currentReminderInfo.getReminderType() <= 1) {
			reminderDesc= reminderTitle +	
			 " after " + timeValue +	
			 currentReminderInfo.getTimeUnitString() + ". " ;
		}
		
		// The description stored on the item and in the event is exactly the notes text from the
		// dialog.
		EditText notes = (EditText) updateRecord.findViewById(R.id.notesET);
		reminderDesc =	notes.getText().toString();
		currentReminderInfo.setReminderStatus(0);
		currentReminderInfo.setReminderDesc(reminderDesc);
		
		// The start is now plus the amount in the item's unit: 0 is minutes (60,000 ms each), 1 is
		// hours (3,600,000 ms), 2 is days (86,400,000 ms) and any other unit is weeks (604,800,000
		// ms). Example: unit 1 with amount 3 adds 10,800,000 ms, three hours after now.
		if (currentReminderInfo.getReminderOccurTimeUnit() == 0) {
			creationDate.setTime(creationDate.getTime() + 60000 * currentReminderInfo.getReminderOccurTime());
		}
		else if (currentReminderInfo.getReminderOccurTimeUnit() == 1) {
			creationDate.setTime(creationDate.getTime() + 3600000 * currentReminderInfo.getReminderOccurTime());
		}
		else if (currentReminderInfo.getReminderOccurTimeUnit() == 2) {
			creationDate.setTime(creationDate.getTime() + 86400000 * currentReminderInfo.getReminderOccurTime());
		}
		else {
			creationDate.setTime(creationDate.getTime() + 604800000 * currentReminderInfo.getReminderOccurTime());
		}

        // Every event written here uses calendar id 1.
        long calId = 1;
		ContentResolver cr = ctx.getContentResolver();
		long eventID = currentReminderInfo.getReminderCalEventId();
		
		Uri updateUri = null;
		// Each event lasts five minutes (300,000 ms after the start) and uses the device's default
		// time zone ID.
		ContentValues values = new ContentValues();
		values.clear();
		values.put(CalendarContract.Events.DTSTART, creationDate.getTime());
		values.put(CalendarContract.Events.DTEND, creationDate.getTime() + 300000);
		values.put(CalendarContract.Events.TITLE, reminderTitle);
		values.put(CalendarContract.Events.DESCRIPTION, reminderDesc);
		values.put(CalendarContract.Events.CALENDAR_ID, calId);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		// On 4.1.1 the calendar event is deleted and inserted again instead of updated
		if (!Build.VERSION.RELEASE.equals("4.1.1"))
		{
			// The update keeps the existing id. Reading it back from the last path segment of the
			// URI it was appended to leaves eventID unchanged.
			updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
	        cr.update(updateUri, values, null, null);
	        eventID = Long.parseLong(updateUri.getLastPathSegment());
        }
		else {				
			// The old id is read from the reminderInfo field, which is the object the Update
			// button passes in. The new event's id is then parsed from the URI that insert
			// returns, so the item points at the re-inserted event.
			eventID = reminderInfo.getReminderCalEventId();
            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
            ctx.getContentResolver().delete(updateUri, null, null);
   			eventID = Long.parseLong(cr.insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
		}
		
		values.clear();
		
		if (Build.VERSION.RELEASE.equals("4.1.1")) {
			// The alert fires 2 minutes before the event start. The reminder row is added only for
			// the re-inserted event; an updated event keeps the alert it was created with.
			values.put(CalendarContract.Reminders.MINUTES, 2);
			values.put(CalendarContract.Reminders.EVENT_ID, eventID);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
		}
		// Storing the id keeps later updates and deletes aimed at the current event.
		currentReminderInfo.setReminderCalEventId(eventID);
	}
	
	
	/**
	 * Configures the arc for the current timeUnit and puts value on it and in timeValue. It must
	 * run after initTimeUnitValue and after timeUnit is set, since it uses the dialog widgets and
	 * indexes by timeUnit. It also shows the item's end date and time and registers the arc
	 * listener.
	 */
	private void setTimeValueWheel (int value) {
		ReminderItem.ReminderItemTimeSet reminderItemTimeGroup = reminderInfo.new ReminderItemTimeSet ();    	
		reminderItemTimeGroup.setTimeValue(value);
		
		reminderItemTimeGroup.getTimeWheelMin();
		reminderItemTimeGroup.getTimeWheelMax();
		reminderItemTimeGroup.getTimeWheelInterval();
		
		mSeekArc.setMax(timeValueRange[timeUnit][0],timeValueRange[timeUnit][1]);
		mSeekArc.setInterval(timeValueRange[timeUnit][1]);
        timeValue = value;
   		mSeekArc.setProgress(timeValue);	
    	mSeekArcProgress.setText(String.valueOf(timeValue) +" "+ timeUnitNames.get(timeUnit));
	    
		// The date and time labels show the item's end date as formatted by ReminderItem.
		reminderTimeTV.setText(reminderInfo.getFormattedTime(reminderInfo.getFormattedEndDate()) + " Hrs" );
		reminderDateTV.setText(reminderInfo.getFormattedDate(reminderInfo.getFormattedEndDate()) );

		mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
        	@Override
        	public void onStopTrackingTouch(SeekArc seekArc) {
        	}
        	@Override
        	public void onStartTrackingTouch(SeekArc seekArc) {
        	}
        	@Override
        	public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        		// Every arc move updates timeValue and the label. A nonzero value is also written
        		// to reminderInfo with the current time as its date, so the date and time labels
        		// follow the arc. These setters change the list's item before Update is pressed. A
        		// value of 0 only updates the label and timeValue.
        		mSeekArcProgress.setText(String.valueOf(progress) +" "+ timeUnitNames.get(timeUnit));
        		timeValue = progress;
        		if (timeValue != 0) {
        			Calendar c = Calendar.getInstance(); 
        		int mYear;
        		int mMonth;
        		int mDay;
        		int mHour;
        		int mMinute ;
        		mYear = c.get(Calendar.YEAR);
        		mMonth = c.get(Calendar.MONTH);
        		mDay = c.get(Calendar.DAY_OF_MONTH);
        		mHour = c.get(Calendar.HOUR_OF_DAY);
        		mMinute = c.get(Calendar.MINUTE);
        		String s = formatData(mYear) + "-" + formatData(mMonth + 1) + "-" + formatData(mDay) + " " + formatData(mHour) + ":" + formatData(mMinute);
        		Calendar cal = new GregorianCalendar();
        		Date creationDate = cal.getTime(); 
        		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        		reminderInfo.setDateTime(date_format.format(creationDate));
        		reminderInfo.setReminderOccurTime(timeValue);
        		reminderInfo.setReminderOccurTimeUnit(timeUnit);
        		reminderTimeTV.setText(reminderInfo.getFormattedTime(reminderInfo.getFormattedEndDate()) + " Hrs" );
        		reminderDateTV.setText(reminderInfo.getFormattedDate(reminderInfo.getFormattedEndDate()) );
        		}
        	}
        });
	}
	
	
	/**
	 * Selects the unit on the bar and records it in timeUnit, then listens for unit changes.
	 */
	private void setTimeUnitWheel (int value) {
   	 	csb.setSelection(value);
   	 	timeUnit = value;
        csb.setOnItemClickListener(            
        		
        		new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// On a unit change, the amount is clamped to the new unit's maximum before the arc
            	// is reconfigured. Example: 45 minutes switched to hours becomes 24, and switched
            	// to days becomes 15; 10 minutes switched to hours stays 10.
            	timeUnit = position;
            	setTimeValueWheel (Math.min(timeValue, timeValueRange[timeUnit][0]));	
            	mSeekArcProgress.setText(String.valueOf(timeValue) +" "+ timeUnitNames.get(timeUnit));
            	mSeekArc.setMax(timeValueRange[timeUnit][0],timeValueRange[timeUnit][1]);
        		mSeekArc.setInterval(timeValueRange[timeUnit][1]);
            }           
        });
	
	}



}
