/*
 * Shows the app's main screen: a list of reminders from the local database, filtered by a stored
 * reminder type, plus a navigation drawer and a banner ad. The enable flag in the "callasureinfo"
 * preferences decides whether onCreate and onResume start the call detection service. Drawer row 2
 * and the CALLASURE_ENABLE_STATUS menu item flip that flag, save it, and start or stop the
 * service. onResume clears and reloads the reminder list every time the screen comes back. A long
 * press on a row opens a dialog with that reminder's details and a number that can be tapped to
 * call. The static reminderAdapter is shared by every instance, and onDestroy clears it only when
 * this activity's list still shows it.
 */
package com.evtetec.callasure;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapterWithInterval;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The class is its own long-press listener; onCreate registers it on the reminder list.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemLongClickListener {
	TelephonyManager tm;
	/**
	 * Bundle keys that the add-reminder screen receives from drawer case 1 and from
	 * ADD_NEW_REMINDER_ID.
	 */
	public static final String CALLER_NAME = "callerName";
	public static final String CALLER_NO   = "callerNo";
	public static final String EVENT_STARTED_FROM = "eventStartedFrom";

	Context ctx;
	TextView choseTimeUnit;
	AbstractWheel timeValueAbsWheel;
	AbstractWheel timeUnitAbsWheel;
	NumericWheelAdapterWithInterval ampmAdapter1;

	/**
	 * The activity keeps this one list instance for its whole life, and the adapters are built
	 * over it. onResume and the type picker clear and refill it instead of replacing it.
	 */
	ArrayList<ReminderItem> allReminderList = new ArrayList<ReminderItem>();

	LinearLayout ll;
	/**
	 * Static, so one adapter is shared by all MainActivity instances. onResume and the type picker
	 * replace it with a new adapter each time they reload.
	 */
	static ReminderExpandableArrayAdapter reminderAdapter = null;
	private Dialog updateRecord;
	private Dialog feedbackDialog;

	CharSequence timeUnitNames[] = new CharSequence[] {"Minutes", "Hours", "Days", "Weeks"};
	CallaSureApplication callasureGlobalInfo;

	private boolean scrolling = false;
	private boolean timeValueScrolling = false;
	SharedPreferences userInfo;
	int timeUnit = 0, timeValue;
	/**
	 * Options menu ids matched in onOptionsItemSelected; each maps to the same action as one of
	 * the drawer cases in selectDrawerItem.
	 */
	private static final int ADD_NEW_REMINDER_ID 	 = 1;
	private static final int CALLASURE_ENABLE_STATUS = 2;
	AbstractWheelTextAdapter timeUnitAdapter;
	NumericWheelAdapterWithInterval timeValueAdapter;
	int timeWheelMin = 5, timeWheelMax = 60, timeWheelInterval = 5, timeWheelCnt=1;
	public static int notificationId = 1;
	boolean callAssureEnableStatus;	
	private static final int CHECKUPDATE_ID  = 3;
	private static final int POSTFEEDBACK_ID = 4;
	private static final int HELP_ID	 = 5;
	private static final int ABOUT_ID    = 6;
	private static final int SETTINGS_ID = 7;
	/**
	 * Label for the toggle action. It reads "Disable Call-a-Sure" while the service flag is on and
	 * "Enable Call-a-Sure" while it is off, and is used as the menu item title after a toggle.
	 */
	String callAssureEnable = "Enable Call-a-Sure";
	String callerName;
	String callerNo;
	MyDBHandler dbHandler;
	ReminderItem reminderItem;
	ExpandableListView listview;
	/**
	 * Reminder type filter: -1 means all types and 0 to 2 select one type. It is passed to
	 * getAllReminderItems and saved under "reminderTypeTobeDisplayed".
	 */
	int reminderTypeTobeDisplayed = -1;
	TextView reminderTypeTobeDisplayedTV;
	/**
	 * Indexed by filter value plus one, so "All" at index 0 pairs with filter -1 and "QN" at index
	 * 3 pairs with filter 2.
	 */
	CharSequence[] reminderTypeTV = new CharSequence[] {"All", "CB", "EC", "QN"};
	/**
	 * Number of days added to the saved install date in enableAds before banners may show.
	 */
	public static int numFreeDay = 30;
	AdView adView;
	EditText notes;

	private MenuListAdapter adapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This handler serves every reminder query in this activity: onCreate, onResume and the
		// type picker.
		dbHandler = new MyDBHandler(this, 2);
		// Both dialogs are created here and reused. onPause dismisses them unconditionally, so
		// they must exist before any pause.
		updateRecord = new Dialog(MainActivity.this);
		feedbackDialog = new Dialog(MainActivity.this);
		ctx = this;
		listview = (ExpandableListView) findViewById(R.id.allReminderItemsLV);
		listview.setOnItemLongClickListener(this);
		callasureGlobalInfo = (CallaSureApplication) getApplicationContext();
		userInfo = getSharedPreferences("callasureinfo", Context.MODE_PRIVATE);
		// A missing key gives -1, so a first run lists all reminder types.
		reminderTypeTobeDisplayed = userInfo.getInt("reminderTypeTobeDisplayed", -1);

		/** setting the reminder type for listing in this screen */
		reminderTypeTobeDisplayedTV = (TextView)findViewById(R.id.reminderItemType1);
		// Offset by one to index the label array. For example, a stored filter of 1 shows
		// reminderTypeTV[2], "EC".
		reminderTypeTobeDisplayedTV.setText(reminderTypeTV[reminderTypeTobeDisplayed+1]);

		// A null result means no matching rows, and the list then stays empty.
		if(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed)!=null){
			allReminderList.addAll(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed));
		}


		// An adapter is attached here only when there are items. With an empty list, the static
		// field keeps whatever value it held before.
		if(allReminderList.size() > 0){
			reminderAdapter = new ReminderExpandableArrayAdapter(this, allReminderList);
			listview.setAdapter(reminderAdapter);
		}

		// The default is true, so the service is treated as enabled until the user turns it off.
		callAssureEnableStatus = userInfo.getBoolean("callaSureAppEnable", true);
		reminderTypeTobeDisplayed = userInfo.getInt("reminderTypeTobeDisplayed", -1);
		// When enabled, the service is started only if the ActivityManager does not already list
		// it as running. When disabled, only a warning toast is shown and the service is left
		// alone.
		if(callAssureEnableStatus){ 
			if(!isMyServiceRunning(CallDetectService.class)){
				// if detect service is not running then get it started
				setDetectEnabled(true);
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 500);
			}
			callAssureEnable ="Disable Call-a-Sure";
		}
		else{
			Toast.makeText(this, "Warning!!! Your Call-a-Sure Service is DISABLED. ENABLE it from settings.", Toast.LENGTH_SHORT).show();
			callAssureEnable ="Enable Call-a-Sure";
		}

		// SUCCESS means Google Play Services is usable. Any other status shows the library's error
		// dialog with request code 10.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// status is 0 when Google Play Services is available
		int requestCode = 10;
		if (status != ConnectionResult.SUCCESS) { // != 0
			try {
				// show error dialog
				GooglePlayServicesUtil.getErrorDialog(status, this, requestCode).show();
			} catch (Exception e) {
				// A failure while showing the error dialog is only logged, so the rest of onCreate
				// still runs.
				Log.e("Error: GooglePlayServiceUtil: ", "" + e);
			}
		}
		
		/**
		 * AdBanner setup
		 */
		
    	LinearLayout adviewLayout = (LinearLayout)findViewById(R.id.adviewLayout);
    	// A new banner is built when none exists. Otherwise the existing view is moved into this
    	// layout and shown or destroyed depending on the free period.
    	if(adView == null){ 
    		adView = new AdView(this);
        	adView.setAdSize(AdSize.BANNER);
        	adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        	AdRequest adRequest = new AdRequest.Builder().build();
        	// The ad request is loaded before the free-period check, but the view is added to the
        	// layout only when enableAds returns true.
        	adView.loadAd(adRequest);
        	if(enableAds()){
        		adviewLayout.addView(adView);
        		adView.setVisibility(View.VISIBLE);
        	}
        }
    	else{
    		((LinearLayout)adView.getParent()).removeAllViews();
    		// The view was detached from its old parent on the line above, which is required
    		// because a view can have only one parent.
    		adviewLayout.addView(adView);
    		if(!adView.isActivated()){
    			AdRequest adRequest = new AdRequest.Builder().build();
    			adView.loadAd(adRequest);
    		}
    		if (enableAds()){ 
    			adView.setVisibility(View.VISIBLE);
    		}
    		else{
    			// Outside the ad period the banner is destroyed and its space collapsed with GONE.
    			adView.destroy();
    			adView.setVisibility(View.GONE);
    		}
    	}
    	
    	// Must run before selectDrawerItem, because selectDrawerItem closes the drawer through
    	// mDrawerLayout, which is assigned in createMenuList.
    	createMenuList();
    	// The first drawer action runs only on a fresh start, not when the activity is recreated
    	// with saved state.
    	if(savedInstanceState == null){
    		selectDrawerItem(0);
    	}
	}
	
	
    /**
     * created the menu list
     */
    private void createMenuList() {
        // Both titles start as the activity title. The drawer callbacks switch between them when
        // it opens and closes.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.slider_list);

        // The row list comes from the application object. Its order must match the case numbers in
        // selectDrawerItem.
        adapter = new MenuListAdapter(getApplicationContext(), callasureGlobalInfo.menuListItem);
        mDrawerList.setAdapter(adapter);

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);


        mDrawerList.setOnItemClickListener(new SlideItemListener());

        // The toggle draws the drawer icon in the action bar. Its open and close callbacks reset
        // the title and call invalidateOptionsMenu, so onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
           	 	getActionBar().setTitle(mTitle);
           	 	invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
           	 	getActionBar().setTitle(mDrawerTitle);

           	 	invalidateOptionsMenu();

            }
       };
       // Registering the toggle as the drawer listener is what lets it follow drawer slides.
       // onPostCreate and onConfigurationChanged also keep its icon in step.
       mDrawerLayout.setDrawerListener(mDrawerToggle);
		
	}

    @SuppressLint("DefaultLocale")
    private void selectDrawerItem(int position) {
    	
    	// The drawer is closed first, so any screen or dialog the chosen row opens is not covered
    	// by it.
    	mDrawerLayout.closeDrawer(mDrawerList);
    	switch (position) {

    	case 0:
    		/** listing missed call data */
    		listMissedCall();
    		break;
    		
    	case 1:
    		// Opens the add-reminder screen with a fixed caller name and number and
    		// EVENT_STARTED_FROM set to 0.
    		Intent addReminderIntent = new Intent(this, AddReminderActivity1.class);
    		Bundle b = new Bundle();
    		b.putString(CALLER_NAME, "Airtel");
    		b.putString(CALLER_NO, "121");
    		b.putInt(EVENT_STARTED_FROM, 0);
    		addReminderIntent.putExtras(b);
    		startActivity(addReminderIntent );
    		break;
		case 2:
			// Flips the flag. Turning it on starts the service only if it is not already running;
			// turning it off always stops it.
			callAssureEnableStatus = !callAssureEnableStatus;
			if(callAssureEnableStatus){ 
				if(!isMyServiceRunning(CallDetectService.class)){
					// if detect service is not running then get it started
					setDetectEnabled(true);
					new Handler().postDelayed(new Runnable() {
						public void run() {
						}
					}, 500);
				}

				callAssureEnable ="Disable Call-a-Sure";
			}
			else{
				callAssureEnable ="Enable Call-a-Sure";
				setDetectEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 500);
			}
			Log.d("Call-a-Sure Pref Info", callasureGlobalInfo.toString());
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putBoolean("callaSureAppEnable", callAssureEnableStatus);
			// commit writes synchronously, so the next onCreate reads the new value under
			// "callaSureAppEnable".
			editor.commit();
			// The application object gets the new flag and rebuilds its menu list. The drawer
			// adapter is then notified so its rows redraw from that list.
			callasureGlobalInfo.setCallaSureEnableFlag(callAssureEnableStatus);
			callasureGlobalInfo.updateMenuList();
			adapter.notifyDataSetChanged();
			invalidateOptionsMenu();
			break;
			
		case 3:
			// Opens the app's store page with whatever handles ACTION_VIEW for the URI.
			Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.evtetec.callasure");
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
			break;
		
		case 4:
			feedbackDialog.setTitle("Leave a Note for Us!!!");
			// The content view is set on every open, which creates fresh buttons, so both click
			// listeners must be attached again each time.
			feedbackDialog.setContentView(R.layout.postfeedback);          

	        Button googlePlusBtn = (Button)feedbackDialog.findViewById(R.id.googlePlusGroupBtn);
	        Button facebookGroupBtn = (Button)feedbackDialog.findViewById(R.id.facebookGroupBtn);

	        googlePlusBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Uri uriUrl = Uri.parse("https://community.example/communities/000000000000000000000");
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
	            }
	        });
	        facebookGroupBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Uri uriUrl = Uri.parse("https://groups.example/groups/000000000000000/");
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
	            }
	        });		
			feedbackDialog.show();
			break;
		case 5:
			// Help and About both open HelpActivity and differ only in the "requested_page_key"
			// page name.
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("requested_page_key", "help.html");
			startActivity(intent);
			break;
		case 6:
			Intent intent1 = new Intent(this, HelpActivity.class);
			intent1.putExtra("requested_page_key", "about.html");
			startActivity(intent1);
			break;
		case 7:
			Intent settingsIntent = new Intent(this, PreferencesActivity.class);
			startActivity(settingsIntent);
			break;
		
		case 8:
			// Opens the auto-reply list with "clickType" set to 2.
			Intent autoReplyListIntent = new Intent(this, AutoReplyMissedCallData.class);
			Bundle showListBundle = new Bundle();
			showListBundle.putInt("clickType", 2);
			autoReplyListIntent.putExtras(showListBundle);
			startActivity(autoReplyListIntent);
			break;
			
			
    	}
    }

    /**
     * Reads the whole call log, newest first, skips every row that is not a missed call, formats
     * and logs each missed call, and stops after ten. It always returns null.
     */
    private String listMissedCall() {
	    ContentResolver cr = ctx.getContentResolver();
	    // A null projection returns every column. The "date DESC" sort order makes the first ten
	    // missed calls the most recent ones.
	    Cursor c = cr.query( android.provider.CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
	    
	    int numOfMissedCall = 0;
	    
	    while (c.moveToNext()) 
	    {
	        // Column indexes are looked up on every row. The values are the same each time because
	        // the cursor's columns do not change.
	        int _ID = c.getColumnIndex( android.provider.CallLog.Calls._ID);
	        int _NUMBER = c.getColumnIndex( android.provider.CallLog.Calls.NUMBER);
	        int _DATE = c.getColumnIndex( android.provider.CallLog.Calls.DATE);
	        int _DURATION = c.getColumnIndex( android.provider.CallLog.Calls.DURATION);
	        int _CALLTYPE = c.getColumnIndex( android.provider.CallLog.Calls.TYPE);
	        int _NAME = c.getColumnIndex( android.provider.CallLog.Calls.CACHED_NAME);
	        int _NUMBERTYPE = c.getColumnIndex( android.provider.CallLog.Calls.CACHED_NUMBER_TYPE);
	        int _NEW = c.getColumnIndex( android.provider.CallLog.Calls.NEW);
	        
	        String id = c.getString(_ID);
	        String phoneNumber = c.getString(_NUMBER);
	        String date = c.getString(_DATE);
	        String duration = c.getString(_DURATION);
	        String callType = c.getString(_CALLTYPE);
	        String name = c.getString(_NAME);
	        String nType = c.getString(_NUMBERTYPE);
	        String newOrSeen = c.getString(_NEW);
	        // only missed calls are counted
	        if (Integer.parseInt(callType) != android.provider.CallLog.Calls.MISSED_TYPE) {
	            continue;
	        }
	        numOfMissedCall++;
	        Calendar cal = new GregorianCalendar();
	        // DATE holds milliseconds since the epoch, which the Calendar converts before the date
	        // is formatted as "HH:mm dd-MMM-yy".
	        cal.setTimeInMillis(Long.parseLong(date));
	        Date creationDate = cal.getTime();
	        SimpleDateFormat date_format  = new SimpleDateFormat("HH:mm dd-MMM-yy");
	        date = date_format.format(creationDate);Log.d("Call Type", "It was missed Call from " + phoneNumber + " on " + date + " TotalTillNow-"+ numOfMissedCall);
	        // The check follows the increment, so the loop ends right after the tenth missed call
	        // is logged.
	        if(numOfMissedCall == 10){
	            break;
	        }
	    }
	    // Reached both when the rows run out and after the break at ten.
	    c.close();
		return null;
	}

	/**
	 * Replaces everything in ll with a single centred "No Items" message.
	 */
	public void printNoItemMessage(){
		TextView statusTV = new TextView(this);
		statusTV.setTextSize(25);
		statusTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		statusTV.setText("No Items To Be Displayed!!!");
		if(ll.getChildCount() > 0)
			ll.removeAllViews();
		ll.addView(statusTV);
	}
	
	/**
	 * All three header views open the same type picker. Other view ids fall through the switch and
	 * do nothing.
	 */
	public void listViewHeaderClickListener(View view){

		switch(view.getId()){

		case R.id.reminderItemType1:
		case R.id.reminderItemType2:
		case R.id.reminderItemType3:
			// The picker's positions map to filter values by subtracting one: "All" at 0 becomes
			// -1, and "Quick Notes (QN)" at 3 becomes 2.
			CharSequence reminderType[] = new CharSequence[] {"All", "Call Back (CB)", "Expect Call (EC)", "Quick Notes (QN)"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a Reminder Type");
			builder.setItems(reminderType, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					reminderTypeTobeDisplayedTV = (TextView)findViewById(R.id.reminderItemType1);
					// The header shows the short label at the same position, for example "CB" for
					// "Call Back (CB)".
					reminderTypeTobeDisplayedTV.setText(reminderTypeTV[which]);
					reminderTypeTobeDisplayed 	= which-1;
					
					// The new filter goes to both the application object and preferences, so
					// onCreate and onResume use it from then on.
					callasureGlobalInfo.setReminderTypeTobeDisplayed(reminderTypeTobeDisplayed);
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putInt("reminderTypeTobeDisplayed", reminderTypeTobeDisplayed);
					editor.commit();
					// The list is non-empty only after an adapter has been attached to it, so
					// reminderAdapter is set when notify is called here.
					if(allReminderList.size() > 0){
						allReminderList.clear();
						reminderAdapter.notifyDataSetChanged();
					}
					// When items exist, a new adapter over the refilled list replaces the old one.
					// When there are none, the current adapter, if any, drops all its groups so
					// the list shows nothing.
					if(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed)!=null){
						allReminderList.addAll(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed));
						reminderAdapter = new ReminderExpandableArrayAdapter(MainActivity.this, allReminderList);
						listview.setAdapter(reminderAdapter);
						reminderAdapter.notifyDataSetChanged();
					}else{
						if(reminderAdapter != null){
							reminderAdapter.removeAllGroup();
							reminderAdapter.notifyDataSetChanged();
						}
					}

				}
			});                    
			builder.show();

			break;
		}
	}

	@Override
	public void onPause(){
		// Pauses the banner. Both dialogs are dismissed so none stays open on a window that is no
		// longer in front.
		super.onPause();
		if (adView != null) { 
			adView.pause();
		}
		
		updateRecord.dismiss();	
		feedbackDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner's resources before the activity goes away.
		if(adView != null)
			adView.destroy();
		// The static adapter is released with the activity whose list shows it.
		if(listview.getExpandableListAdapter() == reminderAdapter)
			reminderAdapter = null;
        super.onDestroy();
	}
	@Override
	protected void onResume() {
		// The service check uses the in-memory flag, not a fresh read from preferences. The
		// disabled warning therefore appears on every resume, as well as at create.
		super.onResume();
		
		if(callAssureEnableStatus){ 
			if(!isMyServiceRunning(CallDetectService.class)){
				// if detect service is not running then get it started
				setDetectEnabled(true);
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 500);
			}
			callAssureEnable ="Disable Call-a-Sure";
		}
		else{
			Toast.makeText(this, "Warning!!! Your Call-a-Sure Service is DISABLED. ENABLE it from settings.", Toast.LENGTH_SHORT).show();
			callAssureEnable ="Enable Call-a-Sure";
		}
		if(adView != null){
			adView.resume();
		}
		// Clears the list before the reload so rows are not added twice. Because onResume follows
		// onCreate, this reload also runs on the first start.
		if(allReminderList.size() > 0){
			allReminderList.clear();
			reminderAdapter.notifyDataSetChanged();
		}

		// If the query returns null, the list stays empty and the old adapter remains attached,
		// showing the cleared list.
		if(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed)!=null){
			allReminderList.addAll(dbHandler.getAllReminderItems(reminderTypeTobeDisplayed));
			reminderAdapter = new ReminderExpandableArrayAdapter(MainActivity.this, allReminderList);
			listview.setAdapter(reminderAdapter);
			reminderAdapter.notifyDataSetChanged();
		}
		
	}
	@SuppressLint("SimpleDateFormat") 
	private boolean enableAds() {
		boolean result = false;
		SimpleDateFormat date_format  = new SimpleDateFormat("yyyy-MM-dd");
		// A missing install date gives an empty string, which fails to parse. The method then
		// returns false, so no ads are shown.
		String appInstallDate = userInfo.getString("callaSureInstallDate", "");
		String adsStartDay;
		try {
			Date appInstallTime = date_format.parse(appInstallDate);
        	Calendar c = Calendar.getInstance();
        	c.setTime(appInstallTime); 
        	c.add(Calendar.DATE, numFreeDay);
        	adsStartDay=date_format.format(c.getTime());
        } catch (ParseException e1) {
			e1.printStackTrace();
			return result;
		}

		Calendar cal = new GregorianCalendar();
    	Date creationDate = cal.getTime();
    	Date currentDate, adStartDate;
    	try {
     	   // Formatting and re-parsing drops the time of day, so today and the start day are
     	   // compared as plain dates at midnight.
     	   currentDate = date_format.parse(date_format.format(creationDate));
     	   adStartDate = date_format.parse(adsStartDay);
     	  if(currentDate.after(adStartDate))
     		  result = true;
        } catch (ParseException e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}


	/**
	 * Matches the service by fully qualified class name against every entry the ActivityManager
	 * returns.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses an explicit intent for CallDetectService; enable starts the service and disable stops
	 * it.
	 */
	private void setDetectEnabled(boolean enable) {
		Intent intent = new Intent(this, CallDetectService.class);
		if (enable)				
			startService(intent);
		else
			stopService(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int rowId, long id) {

		// rowId counts the child rows of expanded groups, so the reminder is that row's group.
		final ReminderItem currentReminderItem = (ReminderItem) reminderAdapter.getGroup(ExpandableListView.getPackedPositionGroup(listview.getExpandableListPosition(rowId)));
		// The dialog's content is set on every long press, so its fields always show the reminder
		// that was just pressed.
		updateRecord.setTitle("Reminder Info");
		updateRecord.setContentView(R.layout.showreminderinfo);
		// Stretches the dialog to the full window width while its height fits the content.
		updateRecord.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView reminderInfoTitle 		= (TextView) updateRecord.findViewById(R.id.reminderInfoTitleTV);
		final TextView reminderInfoCallerName 	= (TextView) updateRecord.findViewById(R.id.reminderInfoCallerNameTV);
		final TextView reminderInfoCallerNo 	= (TextView) updateRecord.findViewById(R.id.reminderInfoCallerNoTV);
		TextView reminderInfoDate 		= (TextView) updateRecord.findViewById(R.id.reminderInfoDateTV);
		TextView reminderInfoNotify 	= (TextView) updateRecord.findViewById(R.id.reminderInfoNotifyTimeTV);
		TextView reminderInfoNotes 		= (TextView) updateRecord.findViewById(R.id.reminderInfoNotesTV);
		TextView reminderInfoStatus 		= (TextView) updateRecord.findViewById(R.id.reminderInfoStatusTV);

		reminderInfoTitle.setText(currentReminderItem.getReminderTypeText());
		reminderInfoCallerName.setText(currentReminderItem.getReminderContactName());
		reminderInfoCallerNo.setText(currentReminderItem.getReminderContactNo());
		reminderInfoDate.setText(currentReminderItem.getDateTime());
		reminderInfoNotify.setText(currentReminderItem.getNotifyTime());
		// The null check comes first so equals is never called on null. Both null and empty notes
		// show "None".
		if(currentReminderItem.getReminderDesc() == null || currentReminderItem.getReminderDesc().equals("")){
			reminderInfoNotes.setText("None");
		}else{
			reminderInfoNotes.setText(currentReminderItem.getReminderDesc());
		}
		reminderInfoStatus.setText(currentReminderItem.getReminderStatusMsg());

		reminderInfoCallerNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Places a call to the number shown in the dialog. ACTION_CALL needs the
				// CALL_PHONE permission.
				callIntent.setData(Uri.parse("tel:"+reminderInfoCallerNo.getText().toString()));
				startActivity(callIntent);
			}
		});
		updateRecord.show();

		// Returning true consumes the long press, so no click event follows it.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the action bar home icon, opening or closing the drawer,
		// before any menu id is checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
		
		switch (item.getItemId()) {

    	   		case ADD_NEW_REMINDER_ID:
    	   					Intent addReminderIntent = new Intent(this, AddReminderActivity1.class);
    	   		    			Bundle b = new Bundle();
    	   		    			b.putString(CALLER_NAME, "Airtel");
    	   		    			b.putString(CALLER_NO, "121");
    	   		    			b.putInt(EVENT_STARTED_FROM, 0);
    	   						addReminderIntent.putExtras(b);
    	   		    			startActivity(addReminderIntent );
    	   		    			break;
    	   		    		
    	   		case CALLASURE_ENABLE_STATUS:
    						// Same flip as drawer case 2, but here the new label becomes this
    						// item's title. The application flag and drawer list are not updated.
    						callAssureEnableStatus = !callAssureEnableStatus;
		    				if(callAssureEnableStatus){ 
		    					if(!isMyServiceRunning(CallDetectService.class)){
			    	   	            setDetectEnabled(true);
			    	   	            new Handler().postDelayed(new Runnable() {
			    	   	                public void run() {
			    	   	                }
			    	   	            }, 500);
		    					}
		    					callAssureEnable ="Disable Call-a-Sure";
		    				}
		    				else{
		    					callAssureEnable ="Enable Call-a-Sure";
										setDetectEnabled(false);
										new Handler().postDelayed(new Runnable() {
									        public void run() {
									        }
									    }, 500);
									}
		    				SharedPreferences.Editor editor = userInfo.edit();
		    				editor.putBoolean("callaSureAppEnable", callAssureEnableStatus);
									editor.commit();
									item.setTitle(callAssureEnable);
    	   			break;
    	   			
    	   		case CHECKUPDATE_ID:
    	   						Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.evtetec.callasure");
    	   						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	   						startActivity(launchBrowser);
    	   		    			break;
    	   		    			
    	   		case POSTFEEDBACK_ID:
    	   								
										feedbackDialog.setTitle("Leave a Note for Us!!!");
										feedbackDialog.setContentView(R.layout.postfeedback);          
									
								        Button googlePlusBtn = (Button)feedbackDialog.findViewById(R.id.googlePlusGroupBtn);
								        Button facebookGroupBtn = (Button)feedbackDialog.findViewById(R.id.facebookGroupBtn);
								        
								        googlePlusBtn.setOnClickListener(new View.OnClickListener() {
								            @Override
								            public void onClick(View v) {
								                Uri uriUrl = Uri.parse("https://community.example/communities/000000000000000000000");
									        	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
									        	startActivity(launchBrowser);
								            }
								        });
								        facebookGroupBtn.setOnClickListener(new View.OnClickListener() {
								            @Override
								            public void onClick(View v) {
								                Uri uriUrl = Uri.parse("https://groups.example/groups/000000000000000/");
									        	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
									        	startActivity(launchBrowser);
								            }
								        });		
								        feedbackDialog.show();
    	   					
    	   		    			break;
    	   		    			
    	   		case HELP_ID:
    	   						Intent intent = new Intent(this, HelpActivity.class);
							    intent.putExtra("requested_page_key", "help.html");
							    startActivity(intent);
    	   		    			break;
    	   		    			
    	   		case ABOUT_ID:
									Intent intent1 = new Intent(this, HelpActivity.class);
									intent1.putExtra("requested_page_key", "about.html");
									startActivity(intent1);
									break;
    	   		    		
    	   		case SETTINGS_ID:
	    	   					Intent intent2 = new Intent().setClass(this, PreferencesActivity.class);
				 		 		this.startActivity(intent2);
    	   		    			break;
    	   		    			
    	   			default: 
    	   						break;
    	   }
		// Every handled case breaks to here, so the superclass's result is what gets returned.
		return super.onOptionsItemSelected(item);
	}
	
	
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		 	mDrawerLayout.isDrawerOpen(mDrawerList);
	        return super.onPrepareOptionsMenu(menu);
	 }
	 
	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        // The toggle icon is synced only after the saved drawer state has been restored.
	        super.onPostCreate(savedInstanceState);
	        // Sync the toggle state after onRestoreInstanceState has occurred.
	        mDrawerToggle.syncState();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // The toggle is forwarded configuration changes so its icon stays correct after a
	        // change the activity handles itself.
	        mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	
	    /**
	     * The drawer row position goes straight to selectDrawerItem, so the order of
	     * callasureGlobalInfo.menuListItem must match the case numbers there.
	     */
	    class SlideItemListener implements ListView.OnItemClickListener {
	        @Override
	        public void onItemClick(AdapterView parent, View view, int position, long id) {
	        	// The clicked row position is passed straight to selectDrawerItem.
	        	selectDrawerItem(position);
	        }
	    }
}
