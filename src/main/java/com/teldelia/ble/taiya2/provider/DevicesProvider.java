/*
 * Stores the bound receiver and its tyre readings in one SQLite table and serves it through a
 * content provider whose operations ignore the URI path. Writers go through updateFirstRow, which
 * updates the first row the query returns or inserts one when there is none, so the table holds
 * one row in normal use. Query cursors are registered on CONTENT_URI, so screens observing that
 * URI reload after each change.
 */
package com.teldelia.ble.taiya2.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The bound receiver and its four tyres. The screens read the first row only: name, mac, then
 * per tyre N the sensor ID idN (8 hex digits), alarm flags irN, battery dlN, temperature twN,
 * pressure tyN and distypeN. Every change notifies CONTENT_URI.
 */
public class DevicesProvider extends ContentProvider {
	public static final String AUTHORITY = "com.teldelia.ble.taiya2.provider.devices";
	private static final String TABLE = "devices";
	private SQLiteOpenHelper helper;

	public static final class DevicesColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	}

	/** Writes the values into the first row, inserting it when there is none. */
	public static void updateFirstRow(ContentResolver resolver, ContentValues values) {
		// Fetches only _id, since the update needs nothing else. With no sort order, the first row
		// is whichever row SQLite returns first.
		Cursor cursor = resolver.query(DevicesColumns.CONTENT_URI,
				new String[] { DevicesColumns._ID }, null, null, null);
		if (cursor.moveToFirst()) {
			resolver.update(DevicesColumns.CONTENT_URI, values, DevicesColumns._ID + " = ?",
					new String[] { cursor.getString(0) });
		} else {
			// An empty table gets its row here, so the first reading or the first binding creates
			// it.
			resolver.insert(DevicesColumns.CONTENT_URI, values);
		}
		cursor.close();
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "devices.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " ("
						+ DevicesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mac TEXT");
				// Builds 27 columns: _id, name and mac, then for each tyre idN as text and irN,
				// dlN, twN, tyN and distypeN as integers defaulting to 0. A tyre that has not
				// reported reads 0, and a missing ID reads null.
				for (int i = 1; i <= 4; i++) {
					sql.append(", id").append(i).append(" TEXT");
					for (String column : new String[] { "ir", "dl", "tw", "ty", "distype" }) {
						sql.append(", ").append(column).append(i).append(" INTEGER DEFAULT 0");
					}
				}
				db.execSQL(sql.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), DevicesColumns.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		notifyChange();
		return ContentUris.withAppendedId(DevicesColumns.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Notifies even when no row matched, so observers can reload when nothing changed.
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(DevicesColumns.CONTENT_URI, null);
	}
}
