/*
 * Holds one missed-call entry: contact name and number, the latest missed-call time as a
 * "yyyy-MMM-dd HH:mm" string, the latest auto-reply time and its send status, and the missed-call
 * count. The list adapter overwrites the count and time each time a row is drawn, and
 * getMissedCallDateTimeFormatted turns the stored time into a short label.
 * updateContactNameAfterSearch fills the name from the device contacts for a given number.
 */
package com.evtetec.callasure;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MissedCallInfo {
	long missedCallItemId;
	String missedCallContactName;
	String missedCallContactNo;
	/**
	 * Kept as text in the "yyyy-MMM-dd HH:mm" pattern, which getMissedCallDateTimeFormatted parses
	 * back; text in any other form makes that label fall back to the current time.
	 */
	String missedCallDateTime;
	String missedCallAutoReplyMsgDateTime;
	/**
	 * Number of missed calls within the counting window; zero means none.
	 */
	int missedCallNos;
	int missedCallContactId;
	//Send status of the auto reply message
	int missedCallAutoReplySMSStatus;
	
	public long getMissedCallItemId() {
		return missedCallItemId;
	}
	public void setMissedCallItemId(long missedCallItemId) {
		this.missedCallItemId = missedCallItemId;
	}
	public String getMissedCallContactName() {
		return missedCallContactName;
	}
	public void setMissedCallContactName(String missedCallContactName) {
		this.missedCallContactName = missedCallContactName;
	}
	public String getMissedCallContactNo() {
		return missedCallContactNo;
	}
	public void setMissedCallContactNo(String missedCallContactNo) {
		this.missedCallContactNo = missedCallContactNo;
	}
	public String getMissedCallDateTime() {
		return missedCallDateTime;
	}

	/**
	 * Parses the stored time and picks a label by age: older than 7 days gives the "dd-MMM, HH:mm"
	 * form, otherwise the weekday form "EEE, HH:mm", e.g. "Tue, 14:05". All patterns use the
	 * default locale, the same one used when the time was written, so month names parse back.
	 */
	public String getMissedCallDateTimeFormatted() {
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
		String formattedDateTime="";
		Calendar cal = new GregorianCalendar();
		long currentDateTime=cal.getTimeInMillis();
		Date creationDate = cal.getTime();
		// On a parse failure creationDate keeps the current time taken above, so the age is zero
		// and the label shows now in weekday form.
		try {
			creationDate = date_format.parse(missedCallDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(creationDate);
		// 7*24*60*60*1000 is 604,800,000, which still fits in an int.
		if ((currentDateTime-cal.getTimeInMillis())>(7*24*60*60*1000)){
		SimpleDateFormat df=new SimpleDateFormat("dd-MMM, HH:mm");
		formattedDateTime=df.format(cal.getTime());}else{
			SimpleDateFormat df=new SimpleDateFormat("EEE, HH:mm");
			formattedDateTime=df.format(cal.getTime());
		}
		return formattedDateTime;
	}
	public void setMissedCallDateTime(String missedCallDateTime) {
		this.missedCallDateTime = missedCallDateTime;
	}
	
	
	public String getMissedCallAutoReplyMsgDateTime() {
		return missedCallAutoReplyMsgDateTime;
	}
	
	
	public void setMissedCallAutoReplyMsgDateTime(
			String missedCallAutoReplyMsgDateTime) {
		this.missedCallAutoReplyMsgDateTime = missedCallAutoReplyMsgDateTime;
	}
	
	
	public int getMissedCallAutoReplySMSStatus() {
		return missedCallAutoReplySMSStatus;
	}
	
	
	public void setMissedCallAutoReplySMSStatus(int missedCallAutoReplySMSStatus) {
		this.missedCallAutoReplySMSStatus = missedCallAutoReplySMSStatus;
	}
	
	
	public int getMissedCallNos() {
		return missedCallNos;
	}
	public void setMissedCallNos(int missedCallNos) {
		this.missedCallNos = missedCallNos;
	}
	public int getMissedCallContactId() {
		return missedCallContactId;
	}
	public void setMissedCallContactId(int missedCallContactId) {
		this.missedCallContactId = missedCallContactId;
	}
	/**
	 * Returns the display name of the first contact matching mCallContactNo, or null when the
	 * number is null or empty, nothing matches, or the matched name is null.
	 */
	public String updateContactNameAfterSearch(Context ctx, String mCallContactNo){
		String contactName=null;
		Log.d("Call Missed updateContactNameAfterSearch", "1-A call was missed by me from " + getMissedCallContactNo()+" "+mCallContactNo);
		if(mCallContactNo!=null&&mCallContactNo.length()!=0) {
			Log.d("Call Missed updateContactNameAfterSearch", "2-A call was missed by me from " + getMissedCallContactNo()+" "+mCallContactNo);
			ContentResolver cr = ctx.getContentResolver();
			String[] projection = new String[] {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts._ID
			};
			
			Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mCallContactNo));
			Cursor cursor = cr.query(contactUri, projection, null, null, null);
			if (cursor.moveToFirst()) {
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// The contact id is read as a string and parsed to build the contact URI used to
				// open the photo stream.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
				InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),uri);
				try {
					if (photo_stream != null)
						photo_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Written before the null check, so a match with no display name clears the stored
				// name while the method still returns null.
				this.missedCallContactName=name;
				if(name!=null)
					contactName=name;
			}
			cursor.close();

		}
		return contactName;
	}
	

}
