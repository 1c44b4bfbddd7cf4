package com.evtetec.callasure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * The auto reply list screen, opened from the missed call notification and the drawer. The extra
 * "clickType" says what was tapped: 0 Ignore, 1 Add Contact, 2 Review List.
 */
public class AutoReplyMissedCallData extends Activity {
	/** The adapter on screen; its delete button refreshes through it. */
	public static MissedCallDataExpandableArrayAdapter missedCallDataArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		int clickType = extras.getInt("clickType");
		MyDBHandler dbHandler = new MyDBHandler(this, 2);
		if (clickType != 2) {
			NotificationManagerCompat.from(this).cancel(MainActivity.notificationId);
		}
		if (clickType == 0) {
			finish();
			return;
		}
		String contactNo = extras.getString("contactNo");
		if (clickType == 1 && dbHandler.isContactNoEntryMissing(contactNo)) {
			MissedCallInfo missedCallInfo = new MissedCallInfo();
			missedCallInfo.setMissedCallContactNo(contactNo);
			missedCallInfo.updateContactNameAfterSearch(this, contactNo);
			missedCallInfo.setMissedCallDateTime(extras.getString("dateTime"));
			dbHandler.addMissedCallItem(missedCallInfo);
		}
		setContentView(R.layout.autoreplymissedcalldata);
		ArrayList<MissedCallInfo> allMissedCallList = dbHandler.getAllMissedCallItems();
		if (allMissedCallList == null) {
			allMissedCallList = new ArrayList<MissedCallInfo>();
		}
		missedCallDataArrayAdapter = new MissedCallDataExpandableArrayAdapter(this, allMissedCallList);
		((ExpandableListView) findViewById(R.id.missedCallDataLV)).setAdapter(missedCallDataArrayAdapter);
	}
}
