/*
 * Checks first-launch setup: the defaults stored, the nine drawer titles in order, and the start
 * of CallDetectService. It also checks that a rerun of Application.onCreate leaves the user's
 * changed settings as they are.
 */
package com.evtetec.callasure;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchStoresDefaultsFillsTheDrawerAndStartsCallDetection() {
		Phone.install();
		MainActivity activity = Phone.launch().get();

		assertTrue(Phone.info().getBoolean("initSharedPreference", false));
		assertTrue(Phone.info().getBoolean("callaSureAppEnable", false));
		// The install date is stored as yyyy-MM-dd and is later read to decide whether ads show.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Phone.info().getString("callaSureInstallDate", null));
		assertTrue(Phone.info().getBoolean("callAssureAutoReplyMissedCall", false));
		assertFalse(Phone.info().getBoolean("callAssureAlwayAutoReply", true));
		assertTrue(Phone.info().getBoolean("callAssureAutoReplyToSelf", false));
		assertEquals("This is an Auto Reply. My Phone is in Silent Mode. I will get back to you.",
				Phone.info().getString("callAssureAutoReplyMissedCallMSG", null));

		// Index i is the drawer row number that other tests tap; for example, 2 is the enable
		// toggle and 8 is the auto reply list.
		String[] rows = { "Reminders", "Add Reminder", "Disable Call-a-Sure", "Check Update", "Post Feedback",
				"Help", "About", "Settings", "Auto Reply List" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], Phone.drawerTitle(activity, i));
		}
		Intent service = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(CallDetectService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aRelaunchKeepsTheUsersAutoReplySettings() {
		// Runs without Phone.install; the later onCreate must not restore the defaults over these
		// values.
		Phone.info().edit().putBoolean("callAssureAlwayAutoReply", true).putString("callAssureAutoReplyMissedCallMSG", "Busy").commit();
		Phone.app().onCreate();
		assertTrue(Phone.info().getBoolean("callAssureAlwayAutoReply", false));
		assertEquals("Busy", Phone.info().getString("callAssureAutoReplyMissedCallMSG", null));
	}
}
