/*
 * Tests the missed-call auto reply on Robolectric. A call log row plus a ringing-then-idle phone
 * state drives the CallHelper that setUp starts through CallDetectService. The tests then check
 * the SMS sent, the notification and its actions, the missed call table, and the list screen those
 * actions open. Settings go either through the preferences screen or straight into Phone.info().
 * The helpers share the mutable now field, which missedCall moves forward so each new row is the
 * newest.
 */
package com.evtetec.callasure;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a fresh application, so setUp starts the service and its listeners
 * again every time.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
	/**
	 * X and Y are caller numbers, and OWN is the phone's own line number for the tests that set
	 * it.
	 */
	static final String X = "5550101", Y = "5550202", OWN = "5550999";
	/**
	 * One day in milliseconds, used to date call log rows in the past.
	 */
	static final long DAY = 86400000L;
	/**
	 * The same default reply text that LaunchTest expects to be stored on first launch.
	 */
	static final String MESSAGE = "This is an Auto Reply. My Phone is in Silent Mode. I will get back to you.";
	MyDBHandler db;
	TelephonyManager tm;
	NotificationManager nm;
	long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Phone.install();
		db = new MyDBHandler(Phone.app(), 2);
		tm = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
		nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// startCommand runs onStartCommand, so the helper is listening before any test rings.
		Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
		// Silent is the default here because the reply depends on the ringer mode;
		// theReplyIsSentOnlyWhenItsConditionsHold shows a normal ringer blocks it unless
		// always-reply is on.
		ringer(AudioManager.RINGER_MODE_SILENT);
		// The shadow keeps the last SMS until it is cleared, so sms() is null until a reply goes
		// out.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	void ringer(int mode) {
		((AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
	}

	/**
	 * Puts a number in the auto reply list with no name or date set.
	 */
	void listed(String number) {
		MissedCallInfo info = new MissedCallInfo();
		info.setMissedCallContactNo(number);
		db.addMissedCallItem(info);
	}

	/** The newest call log row is a new missed call from number; it rings and goes idle. */
	void missedCall(String number) {
		// A row whose last argument is 0 is not counted; see
		// onlyTheNewestCallLogRowCountsAsTheMissedCall.
		Phone.call(number, now += 1000, CallLog.Calls.MISSED_TYPE, 1);
		ring(number);
	}

	void ring(String number) {
		// Ringing followed by idle is the state change the helper reacts to.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Discards screens started when the call ended, so later getNextStartedActivity calls see
		// only those the test causes.
		shadowOf(Phone.app()).clearNextStartedActivities();
		// Advances the main looper clock two seconds and runs the tasks posted within that delay.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** The last SMS sent, or null. */
	ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	Notification notification() {
		// Null when no notification with this id is showing or it has been cancelled.
		return shadowOf(nm).getNotification(MainActivity.notificationId);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	ActivityController<AutoReplyMissedCallData> open(Intent intent) {
		// setup runs create, start and resume, so the list is built before the test reads it.
		return Robolectric.buildActivity(AutoReplyMissedCallData.class, intent).setup();
	}

	static ExpandableListAdapter list(AutoReplyMissedCallData screen) {
		return ((ExpandableListView) screen.findViewById(R.id.missedCallDataLV)).getExpandableListAdapter();
	}

	/** Drawer row 8, the auto reply list. */
	static Intent reviewList() {
		// Launches the main screen, taps row 8 and returns the intent it started.
		return Phone.drawer(Phone.launch().get(), 8);
	}

	@Test
	public void theDrawerDisablesAndEnablesCallDetection() {
		MainActivity main = Phone.launch().get();
		shadowOf(Phone.app()).clearStartedServices();
		// Row 2 toggles the service. On disable it stops the service, stores false and relabels
		// the row.
		Phone.drawer(main, 2);
		assertEquals(CallDetectService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(Phone.info().getBoolean("callaSureAppEnable", true));
		assertEquals("Enable Call-a-Sure", Phone.drawerTitle(main, 2));

		// Running Application.onCreate again acts as a relaunch that reads the stored flag.
		Phone.app().onCreate();
		assertFalse(((CallaSureApplication) Phone.app()).isCallaSureEnableFlag());
		MainActivity next = Phone.launch().get();
		assertEquals("Warning!!! Your Call-a-Sure Service is DISABLED. ENABLE it from settings.", ShadowToast.getTextOfLatestToast());
		// While disabled, a launch shows the warning toast and starts no service.
		assertNull(shadowOf(Phone.app()).getNextStartedService());
		assertEquals("Enable Call-a-Sure", Phone.drawerTitle(next, 2));
		// A second tap enables the service again: it starts the service, stores true and restores
		// the Disable label.
		Phone.drawer(next, 2);
		assertEquals(CallDetectService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
		assertTrue(Phone.info().getBoolean("callaSureAppEnable", false));
		assertEquals("Disable Call-a-Sure", Phone.drawerTitle(next, 2));
	}

	/** Opens the settings from the drawer, lets change() edit them, and leaves the screen. */
	void settings(MainActivity main, boolean autoReply) {
		Intent intent = Phone.drawer(main, 7);
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
		assertTrue((screen.get().getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
		// Pins the count at six, so adding or removing a preference fails this test.
		assertEquals(6, fragment.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) fragment.findPreference("callAssureAutoReplyMissedCall")).setChecked(autoReply);
		((CheckBoxPreference) fragment.findPreference("callAssureAlwayAutoReply")).setChecked(true);
		((CheckBoxPreference) fragment.findPreference("callAssureAutoReplyToSelf")).setChecked(false);
		((EditTextPreference) fragment.findPreference("callAssureAutoReplyMissedCallMSG")).setText("Call me later");
		((ListPreference) fragment.findPreference("callAssureAutoReplyInterval")).setValue("6");
		// The Up item, android.R.id.home, is handled and returns true, and the parent screen is
		// MainActivity.
		assertTrue(screen.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), screen.get().getParentActivityIntent().getComponent().getClassName());
		// The stored values are read only after pause and stop.
		screen.pause().stop();
	}

	@Test
	public void theSettingsScreenFeedsTheAutoReply() {
		MainActivity main = Phone.launch().get();
		listed(X);
		ringer(AudioManager.RINGER_MODE_NORMAL);
		settings(main, false);
		assertFalse(Phone.info().getBoolean("callAssureAutoReplyMissedCall", true));
		assertTrue(Phone.info().getBoolean("callAssureAlwayAutoReply", false));
		assertFalse(Phone.info().getBoolean("callAssureAutoReplyToSelf", true));
		assertEquals("Call me later", Phone.info().getString("callAssureAutoReplyMissedCallMSG", null));
		assertEquals(6, Phone.info().getInt("callAssureAutoReplyInterval", 0));
		missedCall(X);
		// With auto reply off, nothing is sent, even though always-reply is on and the number is
		// listed.
		assertNull(sms());

		settings(main, true);
		missedCall(X);
		// To-self is off, so the reply goes to the caller and carries the custom text.
		assertEquals(X, sms().getDestinationAddress());
		assertEquals("Call me later", sms().getText());
	}

	@Test
	public void aMissedCallFromAListedNumberGetsTheAutoReplyAndItsResultIsStored() {
		Phone.contact("Alice", X);
		listed(X);
		// The phone's own number is known and to-self is on by default, so the reply goes to OWN
		// rather than to the caller.
		shadowOf(tm).setLine1Number(OWN);
		missedCall(X);

		assertEquals(OWN, sms().getDestinationAddress());
		assertEquals(MESSAGE, sms().getText());
		Notification shown = notification();
		// The title uses the contact's name, not the number.
		assertEquals("Missed Call from Alice", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("An Auto SMS Reply was sent to this No.", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ignore", shown.actions[0].title);
		assertEquals("Review List", shown.actions[1].title);
		// The Review List action opens the list, which holds the one listed row.
		AutoReplyMissedCallData review = open(shadowOf(shown.actions[1].actionIntent).getSavedIntent()).get();
		assertEquals(1, list(review).getGroupCount());

		Phone.app().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		ShadowLooper.idleMainLooper();
		MissedCallInfo row = db.getMissedCallDataByContactNo(X);
		assertEquals(-1, row.getMissedCallAutoReplySMSStatus());
		assertEquals(1, row.getMissedCallNos());
		assertNotNull(row.getMissedCallAutoReplyMsgDateTime());
		ShadowContentResolver.InsertStatement sent = shadowOf(Phone.app().getContentResolver()).getInsertStatements().get(2);
		assertEquals("content://sms/", sent.getUri().toString());
		assertEquals(OWN, sent.getContentValues().getAsString("address"));
		assertEquals(MESSAGE, sent.getContentValues().getAsString("body"));

		Phone.app().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
		ShadowLooper.idleMainLooper();
		// RESULT_ERROR_RADIO_OFF is 2, which again shows the result code being stored as the
		// status.
		assertEquals(2, db.getMissedCallDataByContactNo(X).getMissedCallAutoReplySMSStatus());
	}

	@Test
	public void theReplyIsSentOnlyWhenItsConditionsHold() {
		listed(X);
		Phone.info().edit().putBoolean("callAssureAutoReplyMissedCall", false).commit();
		missedCall(X);
		assertNull(sms());

		Phone.info().edit().putBoolean("callAssureAutoReplyMissedCall", true).commit();
		ringer(AudioManager.RINGER_MODE_NORMAL);
		// A normal ringer without always-reply sends nothing.
		missedCall(X);
		assertNull(sms());

		ringer(AudioManager.RINGER_MODE_VIBRATE);
		// Two rows with last argument 0, then a newest row that is incoming from Y: none of these
		// counts as a missed call from X, so no SMS is sent.
		Phone.call(X, now += 1000, CallLog.Calls.MISSED_TYPE, 0);
		ring(X);
		Phone.call(Y, now += 1000, CallLog.Calls.INCOMING_TYPE, 0);
		ring(X);
		assertNull(sms());

		// A phone that does not know its own number sends the reply to the caller.
		missedCall(X);
		assertEquals(X, sms().getDestinationAddress());

		// Cleared first, so the next assertion sees a new SMS rather than the earlier one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(tm).setLine1Number(OWN);
		ringer(AudioManager.RINGER_MODE_NORMAL);
		// always-reply lets the normal ringer through, and with to-self off the caller gets the
		// reply although the own number is known.
		Phone.info().edit().putBoolean("callAssureAlwayAutoReply", true).putBoolean("callAssureAutoReplyToSelf", false).commit();
		missedCall(X);
		assertEquals(X, sms().getDestinationAddress());
	}

	@Test
	public void aMissedCallFromAnUnlistedNumberOffersToAddItAndSendsNothing() {
		missedCall(Y);
		// Y is not a contact, so the title carries the raw number.
		assertEquals("Missed Call from " + Y, notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Add this no. in Auto Reply Contact Group", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Add Contact", notification().actions[1].title);

		// Listing another number does not change the outcome: Y still gets the Add Contact offer
		// and no SMS.
		nm.cancelAll();
		listed(X);
		missedCall(Y);
		assertEquals("Add Contact", notification().actions[1].title);
		assertNull(sms());
	}

	@Test
	public void theListScreenAddsReviewsCallsMessagesAndDeletes() {
		Phone.contact("Alice", X);
		// The row from ten days ago falls outside the default window, so the count shown is 2: the
		// row from two days ago plus the new call.
		Phone.call(X, now - 10 * DAY, CallLog.Calls.MISSED_TYPE, 0);
		Phone.call(X, now - 2 * DAY, CallLog.Calls.MISSED_TYPE, 0);
		missedCall(X);
		Intent addContact = shadowOf(notification().actions[1].actionIntent).getSavedIntent();
		// The first open adds the row and cancels the notification. The second open with the same
		// intent finds the number already listed and adds nothing, so the size stays 1.
		open(addContact);
		assertNull(notification());
		AutoReplyMissedCallData screen = open(addContact).get();
		assertEquals(1, db.getAllMissedCallItems().size());
		assertEquals("Alice", db.getMissedCallDataByContactNo(X).getMissedCallContactName());

		ExpandableListView view = (ExpandableListView) screen.findViewById(R.id.missedCallDataLV);
		View group = list(screen).getGroupView(0, false, null, view);
		assertEquals("Alice", text(group, R.id.missedCallContactName));
		assertEquals("(2)", text(group, R.id.missedCallNos));
		View detail = list(screen).getChildView(0, 0, true, null, view);
		assertEquals("2 Calls Missed.", text(detail, R.id.missedCallDesc1));
		assertEquals("No Auto Reply sent recently.", text(detail, R.id.missedCallDesc2));

		// Status -1 is the RESULT_OK code, which the detail shows in green together with the send
		// time.
		db.updateAutoReplyMsgDTByContactNo(X, "2026-Dec-17 10:00", -1);
		screen = open(reviewList()).get();
		detail = list(screen).getChildView(0, 0, true, null, view);
		assertEquals("Last Auto Reply sent at 2026-Dec-17 10:00.", text(detail, R.id.missedCallDesc2));
		assertEquals(Color.GREEN, ((TextView) detail.findViewById(R.id.missedCallDesc2)).getCurrentTextColor());
		detail.findViewById(R.id.missedCallCallBack).performClick();
		Intent call = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + X, call.getDataString());
		detail.findViewById(R.id.missedCallMsgBack).performClick();
		Intent message = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, message.getAction());
		assertEquals("smsto:" + X, message.getDataString());
		// Deleting the last row makes the database return null rather than an empty list, and the
		// adapter drops to zero groups.
		detail.findViewById(R.id.missedCallDelete).performClick();
		assertNull(db.getAllMissedCallItems());
		assertEquals(0, list(screen).getGroupCount());
	}

	@Test
	public void ignoreClosesTheNotificationAndAnEmptyListShowsNoRows() {
		missedCall(Y);
		ActivityController<AutoReplyMissedCallData> ignore = open(shadowOf(notification().actions[0].actionIntent).getSavedIntent());
		// Ignore cancels the notification and finishes the screen without adding a row.
		assertTrue(ignore.get().isFinishing());
		assertNull(notification());
		assertNull(db.getAllMissedCallItems());
		// The screen replaces the null from an empty table with an empty list.
		assertEquals(0, list(open(reviewList()).get()).getGroupCount());
	}

	@Test
	public void theListCountsMissedCallsWithinTheDaysSet() {
		Phone.contact("Bob", Y);
		listed(Y);
		listed(X);
		Phone.call(X, now - DAY, CallLog.Calls.MISSED_TYPE, 0);
		Phone.call(X, now - 3 * DAY, CallLog.Calls.MISSED_TYPE, 0);
		Phone.call(X, now - 2 * DAY, CallLog.Calls.INCOMING_TYPE, 0);
		Phone.call(Y, now - DAY, CallLog.Calls.MISSED_TYPE, 0);
		Phone.call(X, now - 9 * DAY, CallLog.Calls.MISSED_TYPE, 0);
		AutoReplyMissedCallData screen = open(reviewList()).get();
		ExpandableListView view = (ExpandableListView) screen.findViewById(R.id.missedCallDataLV);
		// The test does not fix the row order, so X's group index is looked up first.
		int x = X.equals(((MissedCallInfo) list(screen).getGroup(0)).getMissedCallContactNo()) ? 0 : 1;
		// X's missed rows are 1, 3 and 9 days old; the incoming row is never counted. The default
		// window counts 2, a window of 2 counts only the 1-day row, and 24 or 30 counts all 3, so
		// the setting is in days and is read on each bind.
		assertEquals("(2)", text(list(screen).getGroupView(x, false, null, view), R.id.missedCallNos));
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("callAssureMissedCallDuration", "2").commit();
		assertEquals("(1)", text(list(screen).getGroupView(x, false, null, view), R.id.missedCallNos));
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("callAssureMissedCallDuration", "24").commit();
		assertEquals("(3)", text(list(screen).getGroupView(x, false, null, view), R.id.missedCallNos));
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("callAssureMissedCallDuration", "30").commit();
		assertEquals("(3)", text(list(screen).getGroupView(x, false, null, view), R.id.missedCallNos));

		// Bob's row, recycled for X, which is no contact, loses Bob's picture.
		View bob = list(screen).getGroupView(1 - x, false, null, view);
		// Passing the other row's view as convertView tests recycling, and the image must be reset
		// to the default icon.
		ImageView picture = (ImageView) list(screen).getGroupView(x, false, bob, view).findViewById(R.id.missedCallContactImg);
		assertEquals(R.drawable.ic_action_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void onlyTheNewestCallLogRowCountsAsTheMissedCall() {
		// isCallMissed looks only at the newest call log row. It needs an exact number match, a
		// MISSED type and the last argument set to 1. A newer incoming row from another number
		// hides an older missed one.
		CallHelper helper = new CallHelper(Phone.app());
		assertFalse(helper.isCallMissed(X));
		Phone.call(X, now - 1000, CallLog.Calls.MISSED_TYPE, 1);
		assertTrue(helper.isCallMissed(X));
		assertFalse(helper.isCallMissed("+1" + X));
		Phone.call(Y, now, CallLog.Calls.INCOMING_TYPE, 1);
		assertFalse(helper.isCallMissed(X));
		Phone.call(X, now + 1000, CallLog.Calls.MISSED_TYPE, 0);
		assertFalse(helper.isCallMissed(X));
	}
}
