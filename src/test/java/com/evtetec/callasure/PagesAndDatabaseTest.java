/*
 * Tests the drawer rows that open pages, the ad rule tied to the install date, and MyDBHandler.
 * The database tests cover an upgrade from a version 1 file and the return value of each call by
 * id or by number. setUp installs a fresh app for every test.
 */
package com.evtetec.callasure;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesAndDatabaseTest {

	@Before
	public void setUp() {
		Phone.install();
	}

	@Test
	public void helpAndAboutShowTheirAssetPages() throws Exception {
		MainActivity main = Phone.launch().get();
		String[] pages = { "help.html", "about.html" };
		for (int i = 0; i < pages.length; i++) {
			// Drawer rows 5 and 6 open help.html and about.html, in the order of pages.
			Intent intent = Phone.drawer(main, 5 + i);
			assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			WebView page = (WebView) help.findViewById(R.id.helpWV);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
			InputStream asset = help.getAssets().open(pages[i]);
			// The delimiter "\\A" matches only at the start of input, so next() returns the whole
			// asset as one token.
			assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("Call-a-Sure"));
		}
	}

	@Test
	public void checkUpdateAndFeedbackOpenTheirPages() {
		MainActivity main = Phone.launch().get();
		Intent store = Phone.drawer(main, 3);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Row 3 opens the store page for the app's own package.
		assertEquals("https://play.google.com/store/apps/details?id=com.evtetec.callasure", store.getDataString());

		Phone.drawer(main, 4);
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertEquals("Leave a Note for Us!!!", shadowOf(feedback).getTitle().toString());
		// Each button in the feedback dialog starts a view intent for its group page.
		feedback.findViewById(R.id.googlePlusGroupBtn).performClick();
		assertEquals("https://community.example/communities/000000000000000000000",
				shadowOf(Phone.app()).getNextStartedActivity().getDataString());
		feedback.findViewById(R.id.facebookGroupBtn).performClick();
		Intent group = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, group.getAction());
		assertEquals("https://groups.example/groups/000000000000000/", group.getDataString());
	}

	/**
	 * Writes the install date the given number of days back, in the format the launch stores.
	 */
	int adsShownForInstallDaysAgo(int days) {
		Calendar installed = Calendar.getInstance();
		installed.add(Calendar.DATE, -days);
		return adsShownForInstallDate(new SimpleDateFormat("yyyy-MM-dd").format(installed.getTime()));
	}

	int adsShownForInstallDate(String date) {
		Phone.info().edit().putString("callaSureInstallDate", date).commit();
		LinearLayout adviewLayout = (LinearLayout) Phone.launch().get().findViewById(R.id.adviewLayout);
		// The ad layout holds either nothing or a single AdView.
		assertTrue(adviewLayout.getChildCount() == 0 || adviewLayout.getChildAt(0) instanceof AdView);
		return adviewLayout.getChildCount();
	}

	@Test
	public void adsShowOnlyAfterThirtyFreeDaysAndTheMissingPlayServicesAreReported() {
		// 31 days after install an ad is added, but not at 30 days or 0. A date that cannot be
		// parsed shows no ad.
		assertEquals(1, adsShownForInstallDaysAgo(31));
		assertEquals(0, adsShownForInstallDaysAgo(30));
		assertEquals(0, adsShownForInstallDaysAgo(0));
		assertEquals(0, adsShownForInstallDate("not a date"));

		MainActivity main = Phone.launch().get();
		// The Play Services dialog is showing, yet the main screen does not finish.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aVersionOneDatabaseGainsTheMissedCallTableAndKeepsItsReminders() {
		// Builds a version 1 file holding only the reminder table. Opening it at version 2 must
		// add the missed call table and keep the existing row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Phone.app().getDatabasePath("DiallerNotesDB.db"), null);
		old.execSQL("CREATE TABLE reminderListTable(reminderItemid INTEGER PRIMARY KEY, reminderItemType INTEGER, "
				+ "reminderItemDesc TEXT, reminderItemContactName TEXT, reminderItemContactNo TEXT, reminderItemDateTime TEXT, "
				+ "reminderItemOccurTime INTEGER, reminderItemOccurTimeUnit INTEGER, reminderItemCalEventId INTEGER, reminderItemStatus INTEGER)");
		old.execSQL("INSERT INTO reminderListTable VALUES(1, 0, 'Ring', 'Ann', '5550101', '2024-05-01 09:00', 30, 0, 7, 0)");
		old.setVersion(1);
		old.close();

		MyDBHandler db = new MyDBHandler(Phone.app(), 2);
		assertEquals("Ring", db.getAllReminderItems(-1).get(0).getReminderDesc());
		// The new table is empty, and an empty table gives null rather than an empty list.
		assertNull(db.getAllMissedCallItems());
		MissedCallInfo listed = new MissedCallInfo();
		listed.setMissedCallContactNo("5550101");
		assertTrue(db.addMissedCallItem(listed) > 0);
		assertEquals(1, db.getAllMissedCallItems().size());
	}

	@Test
	public void theDatabaseCallsByIdAndByNumberAnswerAsTheirCommentsSay() {
		MyDBHandler db = new MyDBHandler(Phone.app(), 2);
		long id = db.addReminderItem(Phone.reminder(1, "2024-05-01 09:00", 2, 1, "Bob", "5550202", "Wait"));
		assertEquals("Bob", db.getReminderItemsByID(id).getReminderContactName());
		// An unknown id gives null, and deleting a row a second time returns false.
		assertNull(db.getReminderItemsByID(id + 1));
		assertTrue(db.deleteReminderItemByRowId(id));
		assertFalse(db.deleteReminderItemByRowId(id));

		MissedCallInfo listed = new MissedCallInfo();
		listed.setMissedCallContactNo("5550101");
		listed.setMissedCallNos(3);
		db.addMissedCallItem(listed);
		assertFalse(db.isContactNoEntryMissing("5550101"));
		assertTrue(db.isContactNoEntryMissing("5550102"));
		assertNull(db.getMissedCallDataByContactNo("5550102"));
		// The count goes from 3 to 4 while the status is set to the given 4, so the two values
		// come from different sources.
		assertTrue(db.updateAutoReplyMsgDTByContactNo("5550101", "2026-Dec-17 10:00", 4));
		MissedCallInfo updated = db.getMissedCallDataByContactNo("5550101");
		assertEquals(4, updated.getMissedCallNos());
		assertEquals(4, updated.getMissedCallAutoReplySMSStatus());
		assertEquals("2026-Dec-17 10:00", updated.getMissedCallAutoReplyMsgDateTime());
		assertFalse(db.deleteMissedCallDataByContactNo("5550102"));
		assertTrue(db.deleteMissedCallDataByContactNo("5550101"));
		db.addMissedCallItem(listed);
		assertTrue(db.clearMissedCallTable());
		// Clearing a table that is already empty returns false.
		assertFalse(db.clearMissedCallTable());
	}
}
