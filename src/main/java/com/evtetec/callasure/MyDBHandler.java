/*
 * Stores reminder items and missed-call auto-reply entries in two tables of one SQLite database
 * and maps rows to ReminderItem and MissedCallInfo objects. Most public methods open the database,
 * run one insert, query, update or delete, then close it before returning. Readers take columns by
 * position, so the column order in onCreate and onUpgrade fixes the indices used in every
 * getString call. The constructor makes sure the database file exists.
 * updateAutoReplyMsgDTByContactNo reads a row through getMissedCallDataByContactNo and then writes
 * a count derived from it.
 */
package com.evtetec.callasure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Class related to Database, it implements all database related operations like insert, update, delete record etc..
 *
 */
public class MyDBHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file: a new file gets
	 * onCreate, and a file at version 1 gets onUpgrade.
	 */
	public static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "DiallerNotesDB.db";
	/**
	 * Static and set by the constructor; checkDataBase joins it with DATABASE_NAME to find the
	 * file.
	 */
	private static String DB_PATH = "";


	/**
	 * Reminder table; its columns are read back by index 0 to 9 in the order onCreate declares
	 * them.
	 */
	private static final String REMINDERITEM_TABLE = "reminderListTable";
	public static final String REMINDERITEM_COLUMN_ID = "reminderItemid";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_TYPE = "reminderItemType";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_DESC = "reminderItemDesc";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNAME = "reminderItemContactName";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNO = "reminderItemContactNo";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_DATETIME = "reminderItemDateTime";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIME = "reminderItemOccurTime";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIMEUNIT = "reminderItemOccurTimeUnit";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_CALEVENT_ID = "reminderItemCalEventId";
	public static final String REMINDERITEM_COLUMN_REMINDERITEM_STATUS = "reminderItemStatus";

	
	/**
	 * Missed-call table; its columns are read back by index 0 to 7 in the order onCreate declares
	 * them.
	 */
	private static final String MISSEDCALL_AUTOREPLYMSG_TABLE = "missedCallAutoReplyListTable";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_ID = "missedCallAutoReplyItemid";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNAME = "missedCallAutoReplyItemContactName";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO = "missedCallAutoReplyItemContactNo";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTID = "missedCallAutoReplyItemContactId";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_DATETIME = "missedCallAutoReplyItemDateTime";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_DATETIME = "missedCallAutoReplyMsgDateTime";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_SMSSTATUS = "missedCallAutoReplyItemStatus";
	public static final String MISSEDCALL_AUTOREPLYMSG_COLUMN_NOOFMISSEDCALL = "missedCallAutoReplyItemNoOfMissedCall";

	
	/** Constructor Function
	 * @param context
	 * @param version
	 */
	public MyDBHandler(Context context, int version) {
		// The helper is given DATABASE_VERSION, whatever the version argument holds.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The folder under the app's package where checkDataBase expects DATABASE_NAME to be.
		DB_PATH = "/data/data/" + context.getApplicationContext().getPackageName() + "/databases/";
		
		try {
			createDataBase();		
		} catch (IOException e) {
		}
		
	}

	
	/** Create the Database if it does not exist yet
	 * @throws IOException
	 */
	public void createDataBase() throws IOException{
		// When the file cannot be opened, getReadableDatabase creates it and runs onCreate on it,
		// so both tables exist before any other call. The handle is closed right away.
		boolean dbExist = checkDataBase();
		if(dbExist){
			//do nothing - database already exist
		 }
		else{
			//By calling this method an empty database will be created into the default system path
			//of your application.
			this.getReadableDatabase().close();
		}
	}

	/** Check the Database already exist or not
	 * @return
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;		
		try{
			String myPath = DB_PATH + DATABASE_NAME;
			// openDatabase throws SQLiteException when the file is missing or cannot be opened.
			// The catch leaves checkDB null, and that null is what reports "does not exist".
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);    		 
		}catch(SQLiteException e){		 
		}		
		if(checkDB != null){
			checkDB.close();		 
		}		
		return checkDB != null;
	}

	/**
	 * The ID column is left out of the values, so SQLite assigns the row ID. The return value is
	 * that new ID, or -1 if the insert fails.
	 */
	public long addReminderItem(ReminderItem reminderItem) { 
		ContentValues values = new ContentValues();
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_TYPE, reminderItem.getReminderType());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_DESC, reminderItem.getReminderDesc());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNAME, reminderItem.getReminderContactName());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNO, reminderItem.getReminderContactNo());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_DATETIME, reminderItem.getDateTime());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIME, reminderItem.getReminderOccurTime());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIMEUNIT, reminderItem.getReminderOccurTimeUnit());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CALEVENT_ID, reminderItem.getReminderCalEventId());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_STATUS, reminderItem.getReminderStatus());

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// 2. insert
		long reminderItemID = db.insert(REMINDERITEM_TABLE, 	// table
				null, 									// nullColumnHack
				values); 								// key/value -> keys = column names/ values = column values
		
		// 3. close
		db.close();
		return reminderItemID;
	 
	}
		
	/**
	 * A reminderType of -1 returns every type, and any other value filters on it. The query sorts
	 * by datetime ascending, but the loop walks the cursor from last to first, so the list ends up
	 * in descending datetime order. For example, datetimes A < B < C come back as [C, B, A]. The
	 * method returns null, not an empty list, when no row matches, so callers must check for null.
	 */
	public ArrayList<ReminderItem> getAllReminderItems(int reminderType) {
		String query = "Select * FROM " + REMINDERITEM_TABLE + " Order By " + REMINDERITEM_COLUMN_REMINDERITEM_DATETIME + " ASC";
		if(reminderType != -1)
			query = "Select * FROM " + REMINDERITEM_TABLE + " where " + REMINDERITEM_COLUMN_REMINDERITEM_TYPE + " = " + reminderType + " Order By " + REMINDERITEM_COLUMN_REMINDERITEM_DATETIME + " ASC" ;
			
		// 1. get reference to writable DB 
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. build query
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build reminder item and add it to list
		ArrayList<ReminderItem> reminderItemInfoList = new ArrayList<ReminderItem>();
		// moveToLast returns false only when the cursor has no rows.
		if (cursor.moveToLast() ) {				//if cursor contains at least one row
			do {
				ReminderItem reminderIteminfo = new ReminderItem();
				// Integer.parseInt throws NumberFormatException if a stored integer column is NULL
				// or holds non-numeric text.
				reminderIteminfo.setReminderItemId(Integer.parseInt(cursor.getString(0)));
				reminderIteminfo.setReminderType(Integer.parseInt(cursor.getString(1)));
				reminderIteminfo.setReminderDesc(cursor.getString(2));
				reminderIteminfo.setReminderContactName(cursor.getString(3));
				reminderIteminfo.setReminderContactNo(cursor.getString(4));
				reminderIteminfo.setDateTime(cursor.getString(5));
				reminderIteminfo.setReminderOccurTime(Integer.parseInt(cursor.getString(6)));
				reminderIteminfo.setReminderOccurTimeUnit(Integer.parseInt(cursor.getString(7)));
				reminderIteminfo.setReminderCalEventId(Integer.parseInt(cursor.getString(8)));
				reminderIteminfo.setReminderStatus(Integer.parseInt(cursor.getString(9)));
				reminderItemInfoList.add(reminderIteminfo);
			} while (cursor.moveToPrevious() && !cursor.isBeforeFirst());			//if there is more row
			cursor.close();
			db.close();
		}else{
			cursor.close();
			db.close();
			reminderItemInfoList = null;
		}

		// 4. return list of reminder items
		return reminderItemInfoList;
	}
	
	
	public long addMissedCallItem(MissedCallInfo missedCallInfo) { 
		ContentValues values = new ContentValues();
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNAME, missedCallInfo.getMissedCallContactName());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO, missedCallInfo.getMissedCallContactNo());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTID, missedCallInfo.getMissedCallContactId());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_DATETIME, missedCallInfo.getMissedCallDateTime());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_DATETIME, missedCallInfo.getMissedCallAutoReplyMsgDateTime());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_SMSSTATUS, missedCallInfo.getMissedCallAutoReplySMSStatus());
		values.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_NOOFMISSEDCALL, missedCallInfo.getMissedCallNos());
		
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// 2. insert
		long missedCallInfoID = db.insert(MISSEDCALL_AUTOREPLYMSG_TABLE, 	// table
				null, 									// nullColumnHack
				values); 								// key/value -> keys = column names/ values = column values
		
		// 3. close
		db.close();
		return missedCallInfoID;
	 
	}

	/**
	 * The query sorts by contact name descending, and the loop reads from the last row up. The
	 * result is in ascending name order: "Bob", "Ann" from the query becomes [Ann, Bob]. The
	 * method returns null when the table is empty.
	 */
	public ArrayList<MissedCallInfo> getAllMissedCallItems() {
		String query = "Select * FROM " + MISSEDCALL_AUTOREPLYMSG_TABLE + " Order By " + MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNAME + " DESC";
			
		// 1. get reference to writable DB 
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. build query
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build missed call item and add it to list
		ArrayList<MissedCallInfo> missedCallItemInfoList = new ArrayList<MissedCallInfo>();
		if (cursor.moveToLast() ) {				//if cursor contains at least one row
			Log.d("DataBase Access", "Non Zero Record Found"); 
			do {
				MissedCallInfo missedCallIteminfo = new MissedCallInfo();
				missedCallIteminfo.setMissedCallItemId(Integer.parseInt(cursor.getString(0)));
				missedCallIteminfo.setMissedCallContactName(cursor.getString(1));
				missedCallIteminfo.setMissedCallContactNo(cursor.getString(2));
				missedCallIteminfo.setMissedCallContactId(Integer.parseInt(cursor.getString(3)));
				missedCallIteminfo.setMissedCallDateTime(cursor.getString(4));
				missedCallIteminfo.setMissedCallAutoReplyMsgDateTime(cursor.getString(5));
				missedCallIteminfo.setMissedCallAutoReplySMSStatus(Integer.parseInt(cursor.getString(6)));
				missedCallIteminfo.setMissedCallNos(Integer.parseInt(cursor.getString(7)));
				missedCallItemInfoList.add(missedCallIteminfo);
			} while (cursor.moveToPrevious() && !cursor.isBeforeFirst());			//if there is more row
			cursor.close();
			db.close();
			Log.d("getAllMissedCallItems ", "Total Element - " + missedCallItemInfoList.size());
		}else{
			cursor.close();
			db.close();
			missedCallItemInfoList = null;
		}

		// 4. return list of missed call items
		return missedCallItemInfoList;
	}

	
	/**
	 * The contact number is bound to a LIKE pattern. SQLite's LIKE ignores ASCII case and treats %
	 * and _ in the argument as wildcards, so more than one row can match. Only the first row is
	 * read. A null argument becomes the text "null" through String.valueOf. The method returns
	 * null when nothing matches.
	 */
	public MissedCallInfo getMissedCallDataByContactNo ( String contactNo) {
		// 1. get reference to readable DB
		String query = "Select * FROM " + MISSEDCALL_AUTOREPLYMSG_TABLE + " where " + MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " LIKE ?";
		MissedCallInfo missedCallIteminfo = null;
		
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. build query
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(contactNo) });
		if ( cursor.moveToFirst() ){
			
			Log.d("DataBase Access", "Non Zero Record Found");
			missedCallIteminfo = new MissedCallInfo();
			missedCallIteminfo.setMissedCallItemId(Integer.parseInt(cursor.getString(0)));
			missedCallIteminfo.setMissedCallContactName(cursor.getString(1));
			missedCallIteminfo.setMissedCallContactNo(cursor.getString(2));
			missedCallIteminfo.setMissedCallContactId(Integer.parseInt(cursor.getString(3)));
			missedCallIteminfo.setMissedCallDateTime(cursor.getString(4));
			missedCallIteminfo.setMissedCallAutoReplyMsgDateTime(cursor.getString(5));
			missedCallIteminfo.setMissedCallAutoReplySMSStatus(Integer.parseInt(cursor.getString(6)));
			missedCallIteminfo.setMissedCallNos(Integer.parseInt(cursor.getString(7)));
			cursor.close();
			db.close();
		}else{
			cursor.close();
			db.close();
		}
		
		return missedCallIteminfo;
	}

	/**
	 * Uses the same LIKE matching as getMissedCallDataByContactNo and returns true only when no
	 * row matches.
	 */
	public boolean isContactNoEntryMissing ( String contactNoItem) {
		// 1. get reference to readable DB
		String query = "Select * FROM " + MISSEDCALL_AUTOREPLYMSG_TABLE + " where " + MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " LIKE ?";
		
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. build query
		Log.d(" isContactNoEntryMissing Query is", query);
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(contactNoItem) });
		if ((cursor.getCount() <= 0) && !cursor.moveToFirst()){
			cursor.close();
			db.close();
			Log.d("DataBase isContactNoEntryMissing Access", "Zero  Record Found");
			return true;
		}else{
			cursor.close();
			db.close();
			Log.d("DataBase isContactNoEntryMissing Access", "Record Found");
			return false;
		}
		
	}
	
	/**
	 * rowId is written into the SQL as a number. The method returns null when no reminder has that
	 * ID.
	 */
	public ReminderItem getReminderItemsByID (long rowId) {
		// 1. get reference to readable DB
		String query = "Select * FROM " + REMINDERITEM_TABLE + " where " + REMINDERITEM_COLUMN_ID + " = " + rowId;
		ReminderItem reminderIteminfo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. build query
		Cursor cursor = db.rawQuery(query, null);
		if ( cursor.moveToFirst() ){
			reminderIteminfo = new ReminderItem();
			reminderIteminfo.setReminderItemId(Integer.parseInt(cursor.getString(0)));
			reminderIteminfo.setReminderType(Integer.parseInt(cursor.getString(1)));
			reminderIteminfo.setReminderDesc(cursor.getString(2));
			reminderIteminfo.setReminderContactName(cursor.getString(3));
			reminderIteminfo.setReminderContactNo(cursor.getString(4));
			reminderIteminfo.setDateTime(cursor.getString(5));
			reminderIteminfo.setReminderOccurTime(Integer.parseInt(cursor.getString(6)));
			reminderIteminfo.setReminderOccurTimeUnit(Integer.parseInt(cursor.getString(7)));
			reminderIteminfo.setReminderCalEventId(Integer.parseInt(cursor.getString(8)));
			reminderIteminfo.setReminderStatus(Integer.parseInt(cursor.getString(9)));
			
			cursor.close();
			db.close();
		}else{
			cursor.close();
			db.close();
		}

		return reminderIteminfo;
	}

	/**
	 * Returns true when at least one row with that ID was removed.
	 */
	public boolean deleteReminderItemByRowId(long reminderItemId) {

		boolean result = false;

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		int rowaffected = db.delete(REMINDERITEM_TABLE, REMINDERITEM_COLUMN_ID + "=" + reminderItemId, null);

		if (rowaffected > 0){
			result = true;
		}	
		else{
			result = false;
		}

		//4. close
		db.close();
		return result;
	}
	
	public boolean clearMissedCallTable( ) {

		boolean result = false;

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// A null where clause deletes every row, so the result is false only when the table was
		// already empty.
		int rowaffected = db.delete(MISSEDCALL_AUTOREPLYMSG_TABLE, null, null);

		if (rowaffected > 0){
			result = true;
		}	
		else{
			result = false;
		}

		//4. close
		db.close();
		return result;
	}


	public boolean deleteMissedCallDataByContactNo(String contactNo) {

		boolean result = false;

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// LIKE matching can delete several rows for one number.
		int rowaffected = db.delete(MISSEDCALL_AUTOREPLYMSG_TABLE, MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " LIKE ?", new String[] { String.valueOf(contactNo) });

		if (rowaffected > 0){
			result = true;
		}	
		else{
			result = false;
		}

		//4. close
		db.close();
		return result;
	}
	
	
	
	/**
	 * Precondition: a matching row must exist, because a null from getMissedCallDataByContactNo
	 * makes getMissedCallNos throw NullPointerException. isContactNoEntryMissing can check this
	 * first.
	 */
	public boolean updateAutoReplyMsgDTByContactNo(String contactNo, String autoReplyMsgDT, int autoReplyMsgStatus) {

		boolean result = false;
		// read the current record first, since it closes the database when done
		MissedCallInfo mcDataOfThisContactNo = getMissedCallDataByContactNo(contactNo);
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues val = new ContentValues();
		val.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_DATETIME, autoReplyMsgDT);
		val.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_SMSSTATUS, autoReplyMsgStatus);
		// The stored missed-call count is increased by one, so a count of 3 is written back as 4.
		// The count comes from the first matching row only.
		val.put(MISSEDCALL_AUTOREPLYMSG_COLUMN_NOOFMISSEDCALL, mcDataOfThisContactNo.getMissedCallNos() + 1);
		// Every row that matches the LIKE pattern gets the same reply time, status and count.
		int rowaffected = db.update(MISSEDCALL_AUTOREPLYMSG_TABLE, val, MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " LIKE ?", new String[] { String.valueOf(contactNo) });

		if (rowaffected > 0){
			result = true;
		}	
		else{
			result = false;
		}
		

		//4. close
		db.close();
		return result;
	}

	/**
	 * The int is written into the SQL as a bare number and compared against the TEXT description
	 * column. The method returns true when at least one row was deleted.
	 */
	public boolean deleteReminderItemsByDesc(int reminderDesc) {

		boolean result = false;

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		int rowaffected = db.delete(REMINDERITEM_TABLE, REMINDERITEM_COLUMN_REMINDERITEM_DESC + "=" + reminderDesc, null);

		if (rowaffected > 0){
			result = true;
		}	
		else{
			result = false;
		}
		
		//4. close
		db.close();
		return result;
	}

	/**
	 * Overwrites all nine non-ID columns from reminderItem and returns true when a row with
	 * reminderItemId was changed.
	 */
	public boolean updateRecord(long reminderItemId, ReminderItem reminderItem){


		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		/////////////////////////////////////
		ContentValues values = new ContentValues();
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_TYPE, reminderItem.getReminderType());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_DESC, reminderItem.getReminderDesc());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNAME, reminderItem.getReminderContactName());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNO, reminderItem.getReminderContactNo());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_DATETIME, reminderItem.getDateTime());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIME, reminderItem.getReminderOccurTime());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIMEUNIT, reminderItem.getReminderOccurTimeUnit());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_CALEVENT_ID, reminderItem.getReminderCalEventId());
		values.put(REMINDERITEM_COLUMN_REMINDERITEM_STATUS, reminderItem.getReminderStatus());
		//////////////////////////////////////////

		return db.update(REMINDERITEM_TABLE, values, REMINDERITEM_COLUMN_ID+"="+reminderItemId, null) > 0;
	}


	
	/**
	 * Runs only when the database file is first created. The reminder ID is an INTEGER PRIMARY
	 * KEY, so SQLite may reuse the ID of a deleted last row. The missed-call ID uses
	 * AUTOINCREMENT, which never reuses IDs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

/*
 *   TABLE DEFINITION AND CREATION FOR REMINDERITEM TABLE
 */

		String CREATE_REMINDERITEM_TABLE = "CREATE TABLE " + REMINDERITEM_TABLE + "("
				+ REMINDERITEM_COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_TYPE + " INTEGER, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_DESC + " TEXT, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNAME + " TEXT, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_CONTACTNO + " TEXT, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_DATETIME + " TEXT, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIME + " INTEGER, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_OCCURTIMEUNIT + " INTEGER, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_CALEVENT_ID + " INTEGER, "
				+ REMINDERITEM_COLUMN_REMINDERITEM_STATUS + " INTEGER)";


		// create reminder table
		db.execSQL(CREATE_REMINDERITEM_TABLE);
		
/*
 *   TABLE DEFINITION AND CREATION FOR MISSED CALL AUTO REPLY TABLE
 */

		String CREATE_MISSEDCALL_AUTOREPLYMSG_TABLE = "CREATE TABLE " + MISSEDCALL_AUTOREPLYMSG_TABLE + "("
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNAME + " TEXT, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " TEXT, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTID + " INTEGER, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_DATETIME + " TEXT, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_DATETIME + " TEXT, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_SMSSTATUS + " INTEGER, "
				+ MISSEDCALL_AUTOREPLYMSG_COLUMN_NOOFMISSEDCALL + " INTEGER)";


		// create missed call auto reply table
		db.execSQL(CREATE_MISSEDCALL_AUTOREPLYMSG_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// the missed call auto reply table was added in version 2
		if(oldVersion < 2) {
			Log.d("DataBase Update ", "CREATE_MISSEDCALL_AUTOREPLYMSG_TABLE Table Create Call");
			// Must match the missed-call definition in onCreate column for column, because the
			// readers take columns by position. The reminder table is left untouched on upgrade.
			String CREATE_MISSEDCALL_AUTOREPLYMSG_TABLE = "CREATE TABLE " + MISSEDCALL_AUTOREPLYMSG_TABLE + "("
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_ID + " INTEGER  PRIMARY KEY AUTOINCREMENT, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNAME + " TEXT, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTNO + " TEXT, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_CONTACTID + " INTEGER, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_DATETIME + " TEXT, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_DATETIME + " TEXT, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_LASTMCALL_AUTOREPLY_SMSSTATUS + " INTEGER, "
					+ MISSEDCALL_AUTOREPLYMSG_COLUMN_NOOFMISSEDCALL + " INTEGER)";

			db.execSQL(CREATE_MISSEDCALL_AUTOREPLYMSG_TABLE);
		}

	}
}
