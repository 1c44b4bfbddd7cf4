/*
 * Sets up app-wide state when the process starts: it reads the enable flag and install date,
 * builds the navigation menu rows, and on first run writes default settings to the callasureinfo
 * preferences that CallHelper reads later. A second block rewrites the auto-reply defaults
 * whenever the installed versionCode is below 13. The getters and setters touch only the in-memory
 * fields, while toString reports the saved auto-reply settings.
 */
package com.evtetec.callasure;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The Configuration when any user will first install the app.
 */
public class CallaSureApplication extends Application {

	private boolean callaSureAppEnable;
	/**
	 * Formatted yyyy-MM-dd; if never saved it is today's date, which the first-run block then
	 * stores, so it stays fixed afterwards.
	 */
	private String callaSureInstallDate;
	private int reminderTypeTobeDisplayed;
	TypedArray menuIcons;

	private boolean addReminderDemoDone;

	// Auto Reply Setting
	private boolean callAssureAlwayAutoReply;
	private boolean callAssureAutoReplyMissedCall;
	private boolean callAssureAutoReplyToSelf;
	private int callAssureAutoReplyInterval;
	private String callAssureAutoReplyMissedCallMSG;

	/**
	 * Row 2 is the enable/disable toggle whose title onCreate and updateMenuList change.
	 */
	public ArrayList<MenuRowItem> menuListItem;
	String[] menutitles;
	SharedPreferences userInfo;

	@Override
	public void onCreate() {
		super.onCreate();

		// The enable flag and install date are read from SharedPreferences. The other fields are
		// in-memory defaults, reset on every launch, that reach SharedPreferences only in the
		// first-run and old-version blocks below.
		this.callaSureAppEnable = getSharedPreferences("callasureinfo", Context.MODE_PRIVATE).getBoolean("callaSureAppEnable", true);
		Calendar cal = new GregorianCalendar();
		Date creationDate = cal.getTime();
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
		this.callaSureInstallDate = getSharedPreferences("callasureinfo", Context.MODE_PRIVATE).getString("callaSureInstallDate", date_format.format(creationDate));
		this.reminderTypeTobeDisplayed = -1;
		this.addReminderDemoDone = false;
		this.callAssureAutoReplyMissedCall = true;
		this.callAssureAutoReplyMissedCallMSG = "This is an Auto Reply. My Phone is in Silent Mode. I will get back to you.";
		this.callAssureAlwayAutoReply = false;
		this.callAssureAutoReplyToSelf = true;
		this.callAssureAutoReplyInterval = 24;
		// Initiate Menu Layout, for Enable/Disable Menu Item
		menutitles = getResources().getStringArray(R.array.titles);
		// Icons are read by the same index as titles, so the two arrays must line up;
		// getResourceId returns -1 for a missing entry.
		menuIcons = getResources().obtainTypedArray(R.array.icons);
		menuListItem = new ArrayList<MenuRowItem>();

		userInfo = getSharedPreferences("callasureinfo", Context.MODE_PRIVATE);
		for (int i = 0; i < menutitles.length; i++) {
			// The array title is kept while the app is enabled and replaced only when the saved
			// flag is false.
			if (i == 2) {
				if (!userInfo.getBoolean("callaSureAppEnable", true)) {
					menutitles[i] = "Enable Call-a-Sure";
				}
			}
			MenuRowItem rowItem = new MenuRowItem(menutitles[i],
					menuIcons.getResourceId(i, -1));
			menuListItem.add(rowItem);
		}
		// Recycled once the resource ids are copied, so menuIcons must not be read after this.
		menuIcons.recycle();

		// Check Shared Preference Value, if new Install, Initialize and Commit
		// SharedPreference
		if (!userInfo.getBoolean("initSharedPreference", false)) {
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putBoolean("callaSureAppEnable", this.callaSureAppEnable);
			editor.putString("callaSureInstallDate", this.callaSureInstallDate);
			editor.putInt("reminderTypeTobeDisplayed",
					this.reminderTypeTobeDisplayed);
			editor.putBoolean("addReminderDemoDone", this.addReminderDemoDone);
			editor.putBoolean("initSharedPreference", true);
			editor.putBoolean("callAssureAutoReplyMissedCall",
					this.callAssureAutoReplyMissedCall);
			editor.putString("callAssureAutoReplyMissedCallMSG",
					this.callAssureAutoReplyMissedCallMSG);
			editor.putBoolean("callAssureAlwayAutoReply",
					this.callAssureAlwayAutoReply);
			editor.putBoolean("callAssureAutoReplyToSelf",
					this.callAssureAutoReplyToSelf);
			editor.commit();
		}

		// Check VersionCode of the App, and Commit the auto reply settings
		// for older versions.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// No marker key guards this block, so on such builds it runs on every launch and
			// resets the auto-reply settings to these defaults each time; it is the only place
			// that saves callAssureAutoReplyInterval.
			if (pInfo.versionCode < 13) {//Version Code Less Than 13 
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putBoolean("callAssureAutoReplyMissedCall",
						this.callAssureAutoReplyMissedCall);
				editor.putString("callAssureAutoReplyMissedCallMSG",
						this.callAssureAutoReplyMissedCallMSG);
				editor.putBoolean("callAssureAlwayAutoReply",
						this.callAssureAlwayAutoReply);
				editor.putBoolean("callAssureAutoReplyToSelf",
						this.callAssureAutoReplyToSelf);
				editor.putInt("callAssureAutoReplyInterval",
						this.callAssureAutoReplyInterval);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least three menu rows and reads the in-memory flag, so call setCallaSureEnableFlag
	 * first after a change.
	 */
	public void updateMenuList() {
		if (this.callaSureAppEnable)
			menuListItem.get(2).setTitle("Disable Call-a-Sure");
		else
			menuListItem.get(2).setTitle("Enable Call-a-Sure");
	}

	public boolean isCallaSureEnableFlag() {
		return callaSureAppEnable;
	}

	/**
	 * Changes only memory; the saved callaSureAppEnable is not written here.
	 */
	public void setCallaSureEnableFlag(boolean callaSureEnableFlag) {
		this.callaSureAppEnable = callaSureEnableFlag;
	}

	public String getCallaSureInstallDate() {
		return callaSureInstallDate;
	}

	public void setCallaSureInstallDate(String callaSureInstallDate) {
		this.callaSureInstallDate = callaSureInstallDate;
	}

	public int getReminderTypeTobeDisplayed() {
		return reminderTypeTobeDisplayed;
	}

	public void setReminderTypeTobeDisplayed(int reminderTypeTobeDisplayed) {
		this.reminderTypeTobeDisplayed = reminderTypeTobeDisplayed;
	}

	public boolean isAddReminderDemoDone() {
		return addReminderDemoDone;
	}

	public void setAddReminderDemoDone(boolean addReminderDemoDone) {
		this.addReminderDemoDone = addReminderDemoDone;
	}

	@Override
	public String toString() {

		// Reads the saved preferences, not the fields; missing keys show as false or "Not Set".
		return userInfo.getBoolean("callAssureAlwayAutoReply", false) + " "
				+ userInfo.getBoolean("callAssureAutoReplyMissedCall", false)
				+ " "
				+ userInfo.getBoolean("callAssureAutoReplyToSelf", false) + " "
				+ userInfo.getString("callAssureAutoReplyMissedCallMSG",
						"Not Set");

	}

}
