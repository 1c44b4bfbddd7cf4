/*
 * Watches phone call state to open a reminder screen after each call and, when an incoming call
 * goes unanswered, may send an auto-reply SMS and post a notification. CallStateListener drives
 * the flow: RINGING, OFFHOOK and IDLE set and clear static flags. On IDLE after an unanswered ring
 * it schedules sendMsgIfCallMissed, which confirms the miss with isCallMissed, reads the
 * auto-reply settings, looks the caller up in the database, then calls sendSms and
 * missedCallNotify. Dialled numbers arrive through OutgoingReceiver or AllCallDetectReceiver, and
 * SMSHandleReceiver stores each send result against the matched contact. The fields contactInfo,
 * autoReplyMsgDT, smsNumber and mcDataTableContactNo carry data between these steps.
 */
package com.evtetec.callasure;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CallHelper {
	/**
	 * Set by RINGING, OFFHOOK or an outgoing-call broadcast, and cleared at IDLE once the reminder
	 * screen is opened; being static, one value serves every instance.
	 */
	private static boolean isPhoneCalling = false;
	static boolean phoneRinging = false;
	static boolean callPickedUp = false;

	private static String SMS_SENT = "SMS_SENT";
	private static String SMS_DELIVERED = "SMS_DELIVERED";
	String outGoingNumber = "";
	String inNumber = "";
	/**
	 * Chosen in sendMsgIfCallMissed and read again by SMSHandleReceiver when it writes the sent
	 * message to the SMS provider.
	 */
	String smsNumber;
	Boolean outCall = false;
	private TelephonyManager tm;
	SharedPreferences userInfo;
	boolean callAssureAlwayAutoReply;
	boolean callAssureAutoReplyMissedCall;
	boolean callAssureAutoReplyToSelf;
	String callAssureAutoReplyMissedCallMSG;
	private CallStateListener callStateListener;
	private OutgoingReceiver outgoingReceiver;
	private SMSHandleReceiver smsHandleReceiver;
	private Context ctx;
	/**
	 * Messages longer than this are split with divideMessage and sent as parts.
	 */
	public int MAX_SMS_MESSAGE_LENGTH = 160;
	MyDBHandler dbHandler;
	/**
	 * Stored form of the caller's number as found in the missed-call table, or null when no row
	 * matched; SMSHandleReceiver uses it to pick the row that gets the send status.
	 */
	String mcDataTableContactNo = null;
	/**
	 * Formatted time of the missed call, set by isCallMissed and passed on to the notification and
	 * to the status update.
	 */
	String autoReplyMsgDT = null;
	/**
	 * Rebuilt for each missed call in sendMsgIfCallMissed; missedCallNotify reads its name, so it
	 * must be set before a notification is built.
	 */
	MissedCallInfo contactInfo;
	Dialog d;

	/**
	 * Only builds the listener and receivers; nothing is registered until start().
	 */
	public CallHelper(Context context) {
		this.ctx = context;
		dbHandler = new MyDBHandler(ctx, 2);
		callStateListener = new CallStateListener();
		outgoingReceiver = new OutgoingReceiver();
		smsHandleReceiver = new SMSHandleReceiver();
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// A missed call is one that went RINGING and then IDLE with no OFFHOOK in
					// between. These flags are static, so they are shared by every CallHelper
					// instance, including the one AllCallDetectReceiver keeps.
					if (phoneRinging && !callPickedUp) {
						Toast.makeText(ctx, "Missed call from : " + inNumber,
								Toast.LENGTH_LONG).show();
						// Check the call log a little later and auto reply if the call was missed
						Handler h = new Handler();
						// new Handler() binds to the looper of the thread running this callback.
						// isCallMissed reads only the newest call-log row, so the check runs 2000
						// ms after IDLE.
						h.postDelayed(new Runnable() {
							public void run() {
								sendMsgIfCallMissed(inNumber);
							}
						}, 2000);

						phoneRinging = false;
						callPickedUp = false;
					}
					phoneRinging = false;
					callPickedUp = false;
					// At end of call if isPhoneCalling is True then open the
					// add reminder screen for the caller
					if (isPhoneCalling) {
						String phoneNumber = inNumber;
						// A dialled call uses outGoingNumber and clears outCall; otherwise the
						// last ringing number is used. RINGING also sets isPhoneCalling, so a
						// missed incoming call opens this screen too.
						if (outCall) {
							phoneNumber = outGoingNumber;
							outCall = false;
						}
						// NEW_TASK is required because ctx can be the application context, which
						// AllCallDetectReceiver passes in.
						Intent addReminderIntent = new Intent(ctx,
								AddReminderActivity1.class);
						addReminderIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						Bundle b = new Bundle();
						// Both keys carry the number; no contact name is looked up here.
						b.putString("callerName", phoneNumber);
						b.putString("callerNo", phoneNumber);
						b.putInt("eventStartedFrom", 1);
						addReminderIntent.putExtras(b);
						isPhoneCalling = false;
						ctx.startActivity(addReminderIntent);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// An answered or dialled call reaches OFFHOOK, so the next IDLE skips the
					// missed-call branch.
					isPhoneCalling = true;
					callPickedUp = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					isPhoneCalling = true;
					// Kept for the IDLE branch, which reports and checks this number.
					inNumber = incomingNumber;
					phoneRinging = true;
					callPickedUp = false;
					break;
				default:
					Log.i("Default", "Unknown phone state=" + state);
				}
			} catch (Exception e) {
				// Any exception is logged and swallowed, so one failing callback does not stop
				// later state changes from arriving.
				Log.i("Exception", "PhoneStateListener() e = " + e);
			}
		}
	}

	/**
	 * Registers the call-state listener and the receivers for outgoing calls and SMS_SENT on ctx;
	 * pair each start() with one stop() on the same instance.
	 */
	public void start() {
		// Register Call State Listener
		tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Register OutgoingReceiver
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL");
		ctx.registerReceiver(outgoingReceiver, intentFilter);

		ctx.registerReceiver(smsHandleReceiver, new IntentFilter(SMS_SENT));
	}

	/**
	 * Needs start() to have run first: tm is assigned there, and unregistering a receiver that was
	 * never registered throws IllegalArgumentException.
	 */
	public void stop() {
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ctx.unregisterReceiver(outgoingReceiver);
		ctx.unregisterReceiver(smsHandleReceiver);
	}

	public class OutgoingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String number = intent
					.getStringExtra("android.intent.extra.PHONE_NUMBER");
			// Marks a call in progress so the next IDLE opens the reminder screen for the dialled
			// number.
			isPhoneCalling = true;
			outGoingNumber = number;
			outCall = true;
		}
	}

	/**
	 * One CallHelper, built at the first broadcast, serves every later one, so its listener is
	 * registered once and its instance fields such as inNumber and outGoingNumber carry over.
	 */
	public static class AllCallDetectReceiver extends BroadcastReceiver {
		private static CallHelper callHelper;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The helper is built from the application context, so it does not hold this
			// broadcast's short-lived context.
			boolean firstBroadcast = callHelper == null;
			if (firstBroadcast)
				callHelper = new CallHelper(context.getApplicationContext());
			// A dialled call is recorded on the shared helper, with the same effect as
			// OutgoingReceiver.
			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				String number = intent
						.getStringExtra("android.intent.extra.PHONE_NUMBER");
				callHelper.setCallValues(true, number, true);
				Toast.makeText(context, "Outgoing: " + number,
						Toast.LENGTH_LONG).show();
			}
			// Later broadcasts stop here, so the listener is registered once; otherwise each
			// broadcast would add another listener.
			if (!firstBroadcast)
				return;
			// Created through callHelper, so the listener works on that helper's ctx, inNumber and
			// outCall.
			CallStateListener callStateListener = callHelper.new CallStateListener();
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(callStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public void setCallValues(boolean isCalling, String outgoingNo,
			boolean outgoingCall) {
		isPhoneCalling = isCalling;
		outGoingNumber = outgoingNo;
		outCall = outgoingCall;
	}

	private void sendMsgIfCallMissed(String inNumber) {
		Log.d("Call Missed", "0-A call was missed by me from " + inNumber);
		Log.d("Call Missed", "01-A call was missed by me from " + inNumber);
		contactInfo = new MissedCallInfo();
		contactInfo.setMissedCallContactNo(inNumber);
		Log.d("Call Missed", "1-A call was missed by me from "
				+ contactInfo.getMissedCallContactNo());
		contactInfo.updateContactNameAfterSearch(ctx, inNumber);
		Log.d("Call Missed", "2-A call was missed by me from "
				+ contactInfo.getMissedCallContactName());
		// Only a call-log confirmation leads on; otherwise the call counts as rejected and is only
		// logged.
		if (isCallMissed(inNumber)) {
			Log.d("Call Missed", "3-A call was missed by me from "
					+ inNumber);
			// Get AudioManager Object and Find if phone was in silent mode
			AudioManager am = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);

			boolean phoneInSilentMode = false;
			// Vibrate counts as silent too; normal ringer mode leaves the flag false.
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				phoneInSilentMode = true;
			}
			// Get callAssureAutoReplyMissedCall from Shared Preference And
			// Check if it is True
			userInfo = ctx.getSharedPreferences("callasureinfo",
					Context.MODE_PRIVATE);
			// These defaults apply only when the keys were never written to callasureinfo.
			callAssureAlwayAutoReply = userInfo.getBoolean(
					"callAssureAlwayAutoReply", false);
			callAssureAutoReplyMissedCall = userInfo.getBoolean(
					"callAssureAutoReplyMissedCall", false);
			callAssureAutoReplyToSelf = userInfo.getBoolean(
					"callAssureAutoReplyToSelf", true);
			callAssureAutoReplyMissedCallMSG = userInfo.getString(
					"callAssureAutoReplyMissedCallMSG",
					"I will get back to you.");
			// Example: auto-reply on, always-reply off and ringer on vibrate make
			// phoneInSilentMode true, so the reply path runs. With the ringer on normal, nothing
			// further happens, not even a notification.
			if (callAssureAutoReplyMissedCall) {
				// Phone is in Silent Mode, or auto reply is always on
				if (phoneInSilentMode || callAssureAlwayAutoReply) {
					if (callAssureAutoReplyToSelf) {
						// Auto SMS Reply to the phone's own number, or to the caller when the phone
						// does not know its number
						smsNumber = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
						if (TextUtils.isEmpty(smsNumber))
							smsNumber = inNumber;
					} else {
						// Auto SMS reply to Missed Call Number
						smsNumber = inNumber;
					}

					// Only reply when the number is already added in
					// MC_DataTable
					boolean numberAlreadyAdded = false;
					ArrayList<MissedCallInfo> allMissedCallList = dbHandler
							.getAllMissedCallItems();
					if (allMissedCallList != null) {
						for (int i = 0; i < allMissedCallList.size(); i++) {
							// Reset on each pass, so a search with no match leaves it null.
							mcDataTableContactNo = null;
							// PhoneNumberUtils.compare matches numbers loosely, so formatting
							// differences between the caller's number and the stored one need not
							// stop a match; the first match ends the loop.
							if (PhoneNumberUtils.compare(
									inNumber,
									allMissedCallList.get(i)
											.getMissedCallContactNo())) {
								numberAlreadyAdded = true;
								mcDataTableContactNo = allMissedCallList
										.get(i).getMissedCallContactNo();
								break;
							}
						}
					}
					// Only numbers already in the table get the SMS; other callers get a
					// notification offering to add them.
					if (numberAlreadyAdded) { // Number added In DB

							// Send SMS
							sendSms(smsNumber, callAssureAutoReplyMissedCallMSG);
							missedCallNotify(inNumber, false); // Notify
																// without
																// Add to
																// Contact
																// option

							Log.d("Debug",
									"Msg: " + callAssureAutoReplyMissedCallMSG
											+ " Sent to " + inNumber);

						} else {
							missedCallNotify(inNumber, true); // Offer to add the number
						}
				}
			}

		} else {
			Log.d("Call Missed",
					"A call was cut by me which was from " + inNumber);
		}
	}

	private void missedCallNotify(String inNumber, boolean flag) {

		String title, notifyTxt;
		// Falls back to the raw number when the contact search found no name.
		if (contactInfo.getMissedCallContactName() == null) {
			title = inNumber;
		} else {
			title = contactInfo.getMissedCallContactName();
		}
		// Create Intent To Open on Click On Notification Body
		Intent notifyIntent = new Intent();
		// A tap on the body sends an empty Intent; only the two action buttons target
		// AutoReplyMissedCallData.
		PendingIntent pNotifyIntent = PendingIntent.getActivity(ctx, 0,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		// Create Intent To Ignore the Missed Call ALARM
		Intent ignoreIntent = new Intent(ctx, AutoReplyMissedCallData.class);
		Bundle bundle1 = new Bundle();
		bundle1.putInt("clickType", 0);
		ignoreIntent.putExtras(bundle1);
		PendingIntent pIgnoreIntent = PendingIntent.getActivity(ctx, 0,
				ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create Intent To Pass to AutoReplyMissedCallData with details of the
		// Missed Call Data
		String btnTxt;
		Intent showListIntent = new Intent(ctx, AutoReplyMissedCallData.class);
		Bundle bundle2 = new Bundle();
		// clickType tells the buttons apart: 0 for Ignore, 1 for adding the contact, 2 for
		// reviewing the list.
		if (flag) { // Show Notify with add to Contact Option
			notifyTxt = "Add this no. in Auto Reply Contact Group";
			btnTxt = "Add Contact";
			bundle2.putInt("clickType", 1);
		} else { // Show Notify with Only Review Option
			notifyTxt = "An Auto SMS Reply was sent to this No.";
			btnTxt = "Review List";
			bundle2.putInt("clickType", 2);
		}

		bundle2.putString("contactNo", inNumber);
		// autoReplyMsgDT comes from the isCallMissed call that ran just before this.
		bundle2.putString("dateTime", autoReplyMsgDT);
		showListIntent.putExtras(bundle2);
		PendingIntent pShowListIntent = PendingIntent.getActivity(ctx, 0,
				showListIntent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		String tickerTxt = "Missed Call from " + title;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setContentTitle(tickerTxt).setContentText(notifyTxt)
				.setSmallIcon(R.drawable.callasure_logo)
				.setContentIntent(pNotifyIntent).setAutoCancel(true)
				.addAction(R.drawable.ic_action_bad, "Ignore", pIgnoreIntent)
				.addAction(R.drawable.ic_action_add_person_holo, btnTxt,
						pShowListIntent);

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(ctx);
		// The id is fixed by MainActivity, so a newer missed-call notification replaces the
		// previous one.
		notificationManager
				.notify(MainActivity.notificationId, mBuilder.build());
	}

	/**
	 * Returns true only when the newest call-log row is a new missed call whose number equals
	 * inNumber exactly, by String.equals rather than the loose compare used for the table lookup;
	 * only then is autoReplyMsgDT set. An empty call log gives false.
	 */
	public boolean isCallMissed(String inNumber) {

		Cursor c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, null, null, CallLog.Calls.DATE + " DESC");
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// The setting is stored as a string with default "7"; a non-numeric value makes parseInt
		// throw NumberFormatException.
		int callAssureMissedCallDuration = Integer.parseInt(sharedPreferences
				.getString("callAssureMissedCallDuration", "7"));
		if (c.moveToFirst()) {
			int _ID = c.getColumnIndex(CallLog.Calls._ID);
			int _NUMBER = c.getColumnIndex(CallLog.Calls.NUMBER);
			int _DATE = c.getColumnIndex(CallLog.Calls.DATE);
			int _DURATION = c.getColumnIndex(CallLog.Calls.DURATION);
			int _CALLTYPE = c.getColumnIndex(CallLog.Calls.TYPE);
			int _NAME = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int _NUMBERTYPE = c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
			int _NEW = c.getColumnIndex(CallLog.Calls.NEW);

			// Only the first row, the most recent call, is read.
			String id = c.getString(_ID);
			String number = c.getString(_NUMBER);
			String date = c.getString(_DATE);
			String duration = c.getString(_DURATION);
			String callType = c.getString(_CALLTYPE);
			String name = c.getString(_NAME);
			String numberType = c.getString(_NUMBERTYPE);
			String _new = c.getString(_NEW);
			Calendar cal = new GregorianCalendar();

			if (inNumber.equals(number)
					&& Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE
					&& Integer.parseInt(_new) > 0) {
				cal.setTimeInMillis(Long.parseLong(date));
				Date creationDate = cal.getTime();
				// The pattern yields year, short month name, day and 24-hour time in the default
				// locale.
				SimpleDateFormat date_format = new SimpleDateFormat(
						"yyyy-MMM-dd HH:mm");
				date = date_format.format(creationDate);
				Log.d("Call Type", "It was missed Call from " + number + " on "
						+ date);
				c.close();
				// Also store in a global variable the Missed Call Date Time in
				// String format
				autoReplyMsgDT = date;
				return true;
			}
			// Reached only when the newest row is not a new missed call from inNumber. Example:
			// with the default 7 the window is 7 × 86,400,000 = 604,800,000 ms before now; a row
			// inside it has its date logged. Both this branch and the fall-through return false.
			if (cal.getTimeInMillis() - 24 * 60 * 60
					* callAssureMissedCallDuration * 1000L < Long
						.parseLong(date)) {
				cal.setTimeInMillis(Long.parseLong(date));
				Date creationDate = cal.getTime();
				SimpleDateFormat date_format = new SimpleDateFormat(
						"yyyy-MMM-dd HH:mm");
				date = date_format.format(creationDate);
				Log.d("Exiting Call Log Check CallHelper", "Date is " + date);
				c.close();
				return false;
			}
		}
		c.close();
		return false;
	}

	/**
	 * Both PendingIntents use request code 0 and flags 0, so repeated sends reuse the same
	 * broadcast intents.
	 */
	private void sendSms(String phonenumber, String message) {
		SmsManager manager = SmsManager.getDefault();

		PendingIntent piSend = PendingIntent.getBroadcast(ctx, 0, new Intent(
				SMS_SENT), 0);
		PendingIntent piDelivered = PendingIntent.getBroadcast(ctx, 0,
				new Intent(SMS_DELIVERED), 0);

		int length = message.length();

		// Example: a 200-character message exceeds 160 and goes out in parts with null sent
		// intents, so SMSHandleReceiver gets no SMS_SENT broadcast for it. At 160 or fewer
		// characters, piSend reports the result.
		if (length > MAX_SMS_MESSAGE_LENGTH) {
			ArrayList<String> messagelist = manager.divideMessage(message);

			manager.sendMultipartTextMessage(phonenumber, null, messagelist,
					null, null);
		} else {
			manager.sendTextMessage(phonenumber, null, message, piSend,
					piDelivered);
		}

	}

	/**
	 * Registered in start() for SMS_SENT only, so delivery reports never reach it. Each listed
	 * result code stores a status number on the matched contact's row through
	 * updateAutoReplyMsgDTByContactNo.
	 */
	public class SMSHandleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = null;
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				s = "Message sent!";
				// Success stores -1; the failure cases below store 1, 4, -3 and 2.
				dbHandler.updateAutoReplyMsgDTByContactNo(mcDataTableContactNo,
						autoReplyMsgDT, -1);

				// Update Sent SMS DB
				ContentValues values = new ContentValues();
				// Copies the reply into the SMS provider as a sent message (type 2, marked read),
				// using smsNumber and the message text as they stand when the broadcast arrives.
				values.put("address", smsNumber);
				values.put("date", System.currentTimeMillis() + "");
				values.put("read", "1");
				values.put("type", "2");
				values.put("body", callAssureAutoReplyMissedCallMSG);
				Uri uri = Uri.parse("content://sms/");
				context.getContentResolver().insert(uri, values);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				s = "Error. Message not sent.";
				dbHandler
						.updateAutoReplyMsgDTByContactNo(mcDataTableContactNo,
								autoReplyMsgDT, 1);
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				s = "Error: No service.";
				dbHandler
						.updateAutoReplyMsgDTByContactNo(mcDataTableContactNo,
								autoReplyMsgDT, 4);
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				s = "Error: Null PDU.";
				dbHandler
						.updateAutoReplyMsgDTByContactNo(mcDataTableContactNo,
								autoReplyMsgDT, -3);
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				s = "Error: Radio off.";
				dbHandler
						.updateAutoReplyMsgDTByContactNo(mcDataTableContactNo,
								autoReplyMsgDT, 2);
				break;
			}
			// s stays null for any result code not listed above.
			Log.d(s, " to " + inNumber + " "
					+ callAssureAutoReplyMissedCallMSG);
		}
	}
}
