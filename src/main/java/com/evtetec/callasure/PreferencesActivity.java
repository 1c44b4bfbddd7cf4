/*
 * Hosts a PreferenceFragment built from R.xml.preferences, which saves the user's edits in the
 * default SharedPreferences. When the activity pauses or stops, five settings (auto-reply on/off,
 * always reply, reply to self, message text and interval) are read from the default store, with
 * defaults for missing keys, and copied into the "callasureinfo" store.
 */
package com.evtetec.callasure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 *
 * This Activity Class Developed for Manage "Callasure" Application Settings
 *
 */
public class PreferencesActivity extends Activity {

    /**
     * Set in onCreate; onPause and onStop write through it.
     */
    SharedPreferences userInfo;

	private static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "callasureinfo" is a separate store from the default preferences the fragment edits,
        // and onPause and onStop copy values into it.
        userInfo = getSharedPreferences("callasureinfo" , MODE_PRIVATE);

        // Replaces the activity's root content view with the settings fragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment())
                .commit();

        ActionBar myActionBar = getActionBar();
        // Shows the up arrow in the action bar.
        myActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

	@Override
    protected void onPause() {
        SharedPreferences settingsSavedValues = PreferenceManager.getDefaultSharedPreferences(this);

       Boolean callAssureAutoReplyMissedCall = settingsSavedValues.getBoolean("callAssureAutoReplyMissedCall", false);
       Boolean callAssureAlwayAutoReply = settingsSavedValues.getBoolean("callAssureAlwayAutoReply", false);
        Boolean callAssureAutoReplyToSelf = settingsSavedValues.getBoolean("callAssureAutoReplyToSelf", true);
        String callAssureAutoReplyMissedCallMSG = settingsSavedValues.getString("callAssureAutoReplyMissedCallMSG", "I will get back to you.");
        // The interval is saved as text in the default store but copied as an int: "24" becomes
        // 24. Non-numeric text makes parseInt throw NumberFormatException.
        int callAssureAutoReplyInterval = Integer.parseInt(settingsSavedValues.getString("callAssureAutoReplyInterval", "24"));

        SharedPreferences.Editor editor = userInfo.edit();

        editor.putBoolean("callAssureAutoReplyMissedCall", callAssureAutoReplyMissedCall);
        editor.putString("callAssureAutoReplyMissedCallMSG", callAssureAutoReplyMissedCallMSG);
        editor.putBoolean("callAssureAlwayAutoReply", callAssureAlwayAutoReply);
        editor.putBoolean("callAssureAutoReplyToSelf", callAssureAutoReplyToSelf);
        editor.putInt("callAssureAutoReplyInterval", callAssureAutoReplyInterval);
        // commit writes to disk synchronously before super.onPause runs.
        editor.commit();

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Repeats the onPause copy, so the copy in "callasureinfo" also holds values saved after
        // the last pause.
        SharedPreferences settingsSavedValues = PreferenceManager.getDefaultSharedPreferences(this);


	    Boolean callAssureAutoReplyMissedCall = settingsSavedValues.getBoolean("callAssureAutoReplyMissedCall", false);
        Boolean callAssureAlwayAutoReply = settingsSavedValues.getBoolean("callAssureAlwayAutoReply", false);
        Boolean callAssureAutoReplyToSelf = settingsSavedValues.getBoolean("callAssureAutoReplyToSelf", true);
        String callAssureAutoReplyMissedCallMSG = settingsSavedValues.getString("callAssureAutoReplyMissedCallMSG", "I will get back to you.");
        int callAssureAutoReplyInterval = Integer.parseInt(settingsSavedValues.getString("callAssureAutoReplyInterval", "24"));

        // We need an Editor object to make preference changes.
        // All objects are from android.context.Context
        SharedPreferences.Editor editor = userInfo.edit();
	    editor.putBoolean("callAssureAutoReplyMissedCall", callAssureAutoReplyMissedCall);
        editor.putString("callAssureAutoReplyMissedCallMSG", callAssureAutoReplyMissedCallMSG);
        editor.putBoolean("callAssureAlwayAutoReply", callAssureAlwayAutoReply);
        editor.putBoolean("callAssureAutoReplyToSelf", callAssureAutoReplyToSelf);
        editor.putInt("callAssureAutoReplyInterval", callAssureAutoReplyInterval);
        // Commit the edits!
        editor.commit();

        super.onStop();
    }

    /**
     * Static, so the framework can recreate it without an activity instance. It only loads the XML
     * screen, and edits are saved to the default store automatically.
     */
    protected static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
	}

}
