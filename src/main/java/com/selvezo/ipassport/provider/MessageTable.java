/*
 * Defines the SQLite message table and writes rows into it. InternalProvider calls createTable
 * while building the schema and saveOrUpdate for inserts on the message URI. Unlike the region
 * tables, its Projection numbers _id as index 0, and its existence check reads every column
 * instead of the shared _id projection.
 */
package com.selvezo.ipassport.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.selvezo.ipassport.utils.Logger;

public final class MessageTable {

	/** The table name. */
	public static final String TABLE_NAME = "message";

	public static final String APP_ID = "app_id", CREATION_TIME = "creation_time",
			LAST_MODIFIED = "last_modified", USER_ID = "user_id",
			MESSAGE_TITLE = "message_title", MESSAGE_CONTENT = "message_content",
			REPLY_ADVICE = "reply_advice", ADVICE_TYPE = "advice_type",
			PID = "pid", MESSAGE_STATUS = "message_status", MESSAGE_TYPE = "message_type",
			SENDER = "sender", RECIPIENT = "recipient";

	private MessageTable() {
	}

	public interface Projection {
		/**
		 * The indices chain from 0, so IDX_APP_ID is 1 and IDX_RECIPIENT is 13. They put
		 * last_modified at 2 and creation_time at 3, which is the reverse of the CREATE TABLE
		 * order, so a cursor must list its columns in this order.
		 */
		int IDX_ID = 0;
		int IDX_APP_ID = IDX_ID + 1, IDX_LAST_MODIFIED = IDX_APP_ID + 1,
				IDX_CREATION_TIME = IDX_LAST_MODIFIED + 1, IDX_USER_ID = IDX_CREATION_TIME + 1,
				IDX_MESSAGE_TITLE = IDX_USER_ID + 1, IDX_MESSAGE_CONTENT = IDX_MESSAGE_TITLE + 1,
				IDX_REPLY_ADVICE = IDX_MESSAGE_CONTENT + 1, IDX_ADVICE_TYPE = IDX_REPLY_ADVICE + 1,
				IDX_PID = IDX_ADVICE_TYPE + 1, IDX_MESSAGE_STATUS = IDX_PID + 1,
				IDX_MESSAGE_TYPE = IDX_MESSAGE_STATUS + 1, IDX_SENDER = IDX_MESSAGE_TYPE + 1,
				IDX_RECIPIENT = IDX_SENDER + 1;
	}

	/**
	 * Create the db create statement.
	 *
	 * @param database
	 *            The database.
	 */
	public static void createTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		// The column primary id.
		sb.append(BaseColumns._ID).append(" integer primary key,");

		// app_id and user_id are NOT NULL with no default. An insert that omits either one fails
		// the constraint, and insertOrThrow then throws.
		sb.append(APP_ID).append(" integer NOT NULL,");
		sb.append(CREATION_TIME).append(" text,");
		sb.append(LAST_MODIFIED).append(" text,");
		sb.append(USER_ID).append(" integer NOT NULL,");
		sb.append(MESSAGE_TITLE).append(" text,");
		sb.append(MESSAGE_CONTENT).append(" text,");
		sb.append(REPLY_ADVICE).append(" text,");
		sb.append(ADVICE_TYPE).append(" text,");
		// DEFAULT 0 lets an insert leave out pid, status, type, sender and recipient, and those
		// columns then hold 0.
		sb.append(PID).append(" integer NOT NULL DEFAULT 0,");
		sb.append(MESSAGE_STATUS).append(" integer NOT NULL DEFAULT 0,");
		sb.append(MESSAGE_TYPE).append(" integer NOT NULL DEFAULT 0,");
		sb.append(SENDER).append(" integer NOT NULL DEFAULT 0,");
		sb.append(RECIPIENT).append(" integer NOT NULL DEFAULT 0");
		sb.append(")");
		database.execSQL(sb.toString());

		Logger.i(TABLE_NAME + " table created.");
	}

	public static long saveOrUpdate(SQLiteDatabase database, ContentValues values) {
		// The cast needs _id to be an Integer, since a Long throws ClassCastException. Without
		// _id, a plain insert lets SQLite assign the key.
		Integer _id = (Integer) values.get(BaseColumns._ID);
		if (_id != null) {
			return saveOrUpdate(database, values, _id);
		}
		return database.insertOrThrow(TABLE_NAME, null, values);
	}

	public static long saveOrUpdate(SQLiteDatabase database, ContentValues values, long id) {
		String where = BaseColumns._ID + "=" + id;
		// The null projection fetches all columns, although only the existence of a row is tested.
		Cursor cursor = database.query(TABLE_NAME, null, where, null, null, null, null);
		try {
			// A found row is updated and the method returns 0. Otherwise it returns the inserted
			// row's id, and finally closes the cursor on both paths.
			while (cursor.moveToNext()) {
				// update the existed item.
				database.update(TABLE_NAME, values, where, null);
				return 0;
			}
			// insert the new item.
			return database.insertOrThrow(TABLE_NAME, null, values);
		} finally {
			cursor.close();
		}
	}
}
