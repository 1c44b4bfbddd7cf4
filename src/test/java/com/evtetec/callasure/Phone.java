/*
 * Test helper that registers PhoneProvider for the call log and contacts authorities, fills them
 * through the app's content resolver, reads the app's preferences, starts MainActivity, taps or
 * reads drawer rows and builds ReminderItem objects. install must run before call or contact so
 * their rows reach a provider the app can query.
 */
package com.evtetec.callasure;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import phone.PhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/** The phone's part in the tests: its call log and contacts, and a few shortcuts. */
class Phone {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void install() {
		// Each call sets up its own PhoneProvider, so call log rows and contacts live in separate
		// row lists.
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
	}

	static void call(String number, long date, int type, int isNew) {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		row.put(CallLog.Calls.DATE, date);
		// Duration and cached number type are fixed at 0; only number, date, type and new vary
		// between calls.
		row.put(CallLog.Calls.DURATION, 0);
		row.put(CallLog.Calls.TYPE, type);
		row.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		row.put(CallLog.Calls.NEW, isNew);
		app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	static void contact(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// Stored under the column that the provider's phone_lookup filter compares, so a lookup of
		// this number finds the contact.
		row.put(ContactsContract.PhoneLookup.NUMBER, number);
		app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, row);
	}

	static SharedPreferences info() {
		// Mode 0 is Context.MODE_PRIVATE.
		return app().getSharedPreferences("callasureinfo", 0);
	}

	static ActivityController<MainActivity> launch() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Taps a row of the main screen's drawer and answers what it started. */
	static Intent drawer(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.slider_list);
		// The clicked view is null and the row's position doubles as its id.
		drawer.performItemClick((View) null, row, row);
		// Takes the intent off the queue, so a second call answers the next started intent or
		// null.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String drawerTitle(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.slider_list);
		// A null convert view makes the adapter build a fresh row.
		View view = drawer.getAdapter().getView(row, null, drawer);
		return ((TextView) view.findViewById(R.id.menuRowTitle)).getText().toString();
	}

	static ReminderItem reminder(int type, String dateTime, int time, int unit, String name, String no, String desc) {
		ReminderItem item = new ReminderItem();
		item.setReminderType(type);
		item.setDateTime(dateTime);
		item.setReminderOccurTime(time);
		item.setReminderOccurTimeUnit(unit);
		item.setReminderContactName(name);
		item.setReminderContactNo(no);
		item.setReminderDesc(desc);
		// The event id is 7 plus the type, so a call back (0) gets 7 and an expect call (1) gets
		// 8; the edit test checks these ids in event URIs.
		item.setReminderCalEventId(7 + type);
		return item;
	}
}
