/*
 * Stand-in for the phone's call log and contacts providers (a part of the device): the start and
 * the tests register one for CallLog.AUTHORITY and one for ContactsContract.AUTHORITY with
 * Robolectric.setupContentProvider. Rows go in with insert; the call log answers every row in
 * the order asked for ("date DESC"), PhoneLookup's filter answers the contacts whose "number"
 * matches, and a contact's photo answers no rows.
 */

package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneProvider extends ContentProvider {
	/** The call log columns the app reads when it asks for all of them. */
	static final String[] CALL_COLUMNS = { BaseColumns._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.NEW };

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : CALL_COLUMNS;
		List<ContentValues> answer = new ArrayList<ContentValues>();
		boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
		for (ContentValues row : rows) {
			if (!lookup || PhoneNumberUtils.compare(row.getAsString("number"), uri.getLastPathSegment())) {
				answer.add(row);
			}
		}
		if ("photo".equals(uri.getLastPathSegment())) {
			answer.clear();
		}
		if (sortOrder != null && sortOrder.startsWith(CallLog.Calls.DATE)) {
			final int direction = sortOrder.endsWith("DESC") ? -1 : 1;
			Collections.sort(answer, new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return direction * a.getAsLong(CallLog.Calls.DATE).compareTo(b.getAsLong(CallLog.Calls.DATE));
				}
			});
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : answer) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
