/*
 * Defines the SQLite area table and writes rows into it. InternalProvider calls createTable while
 * building the schema and calls saveOrUpdate for inserts on the area URI. Each row has a local _id
 * primary key, then the id, city_id, code, name and city_code columns.
 */
package com.selvezo.ipassport.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.selvezo.ipassport.utils.Logger;

/**
 * Generic a area table.
 *
 */
public class AreaTable {
	/** The table name. */
	public static final String TABLE_NAME = "area";

	public static final String ID = "id", CITY_ID = "city_id", CODE = "code",
			NAME = "name", CITY_CODE = "city_code";

	private AreaTable() {
	}

	public interface Projection {
		/**
		 * These indices fit a cursor whose projection lists _id first and then the columns in
		 * table order.
		 */
		int IDX_ID = 1; // Index 0 is always reserved for the _id column.
		int IDX_CITY_ID = 2, IDX_CODE = 3, IDX_NAME = 4, IDX_CITY_CODE = 5;
	}

	/**
	 * Create the db create statement.
	 *
	 * @param database
	 *            The database.
	 */
	public static void createTable(SQLiteDatabase database) {
		// Because the table is dropped first, every call also discards all stored area rows.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		// The column primary id.
		sb.append(BaseColumns._ID).append(" integer primary key,");
		sb.append(ID).append(" integer NOT NULL,");
		sb.append(CITY_ID).append(" integer NOT NULL,");
		sb.append(CODE).append(" text,");
		sb.append(NAME).append(" text,");
		sb.append(CITY_CODE).append(" text)");
		database.execSQL(sb.toString());

		Logger.i(TABLE_NAME + " table created.");
	}

	public static long saveOrUpdate(SQLiteDatabase database, ContentValues values) {
		// The cast expects _id to have been put as an Integer; a Long value throws
		// ClassCastException. Without _id, SQLite assigns the key.
		Integer _id = (Integer) values.get(BaseColumns._ID);
		if (_id != null) {
			return saveOrUpdate(database, values, _id);
		}
		return database.insertOrThrow(TABLE_NAME, null, values);
	}

	public static long saveOrUpdate(SQLiteDatabase database,
			ContentValues values, long id) {
		String where = BaseColumns._ID + "=" + id;

		long rowId = 0;
		Cursor cursor = database.query(TABLE_NAME,
				InternalProvider.PROJECTION, where, null, null, null, null);
		try {
			// The loop body runs at most once. A match is updated and the method returns 0 rather
			// than the row id, while an insert returns the new id, for example 7.
			while (cursor.moveToNext()) {
				// update the existed item.
				database.update(TABLE_NAME, values, where, null);
				return 0;
			}
			// insert the new item.
			rowId = database.insertOrThrow(TABLE_NAME, null, values);
		} finally {
			// The finally block closes the cursor on the early return and when insertOrThrow
			// throws.
			cursor.close();
		}

		return rowId;
	}
}
