package com.selvezo.ipassport.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.selvezo.ipassport.utils.Prefs;

public class InternalProvider extends ContentProvider {
	private static final String TAG = InternalProvider.class.getSimpleName();
	/**
	 * Changing this number triggers onUpgrade or onDowngrade, and both rebuild all tables from
	 * empty, so stored rows, user prefs and the ticket are lost.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = Prefs.KEY_APP_NAME;
	public static final String AUTHORITY = "com.selvezo.ipassport."
			+ InternalProvider.class.getSimpleName();

	/**
	 * These are the match codes MATCHER returns. Each selects one table in the switch statements
	 * below.
	 */
	private static final int PROVINCE = 1;
	private static final int CITY = 2;
	private static final int AREA = 3;
	private static final int MESSAGE = 4;

	public static final Uri URI_PROVINCE = Uri.parse("content://" + AUTHORITY
			+ "/" + ProvinceTable.TABLE_NAME);
	public static final Uri URI_CITY = Uri.parse("content://" + AUTHORITY + "/"
			+ CityTable.TABLE_NAME);
	public static final Uri URI_AREA = Uri.parse("content://" + AUTHORITY + "/"
			+ AreaTable.TABLE_NAME);
	public static final Uri URI_MESSAGE = Uri.parse("content://" + AUTHORITY
			+ "/" + MessageTable.TABLE_NAME);
	/**
	 * The table classes share this projection in saveOrUpdate, which only needs to know whether a
	 * row exists, so only _id is fetched.
	 */
	static final String[] PROJECTION = new String[] { BaseColumns._ID, };

	private static final UriMatcher MATCHER;
	static {
		// Only bare table paths are registered. A URI with an appended row id, such as .../city/5,
		// therefore yields NO_MATCH and reaches the throwing default branches.
		MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		MATCHER.addURI(AUTHORITY, ProvinceTable.TABLE_NAME, PROVINCE);
		MATCHER.addURI(AUTHORITY, CityTable.TABLE_NAME, CITY);
		MATCHER.addURI(AUTHORITY, AreaTable.TABLE_NAME, AREA);
		MATCHER.addURI(AUTHORITY, MessageTable.TABLE_NAME, MESSAGE);
	}

	private SQLiteDatabase database;

	public static class DatabaseHelper extends SQLiteOpenHelper {
		private Prefs prefs;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Prefs are kept because init resets the user prefs and the ticket together with the
			// schema.
			prefs = Prefs.getInstance(context);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(TAG, "Creating database.");
			init(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "Upgrading database.");
			init(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.v(TAG, "Downgrading database.");
			init(db);
		}

		/**
		 * Create, upgrade and downgrade share this routine. It drops and recreates each table, so
		 * no data carries over between versions.
		 */
		private void init(SQLiteDatabase db) {
			Log.v(TAG, "init database.");
			// clear the user prefs
			prefs.clearUserPrefs();
			// clear the ticket
			prefs.setTicket(null, null, null, null);
			// create provinces table
			ProvinceTable.createTable(db);
			// create city table
			CityTable.createTable(db);
			// create area table
			AreaTable.createTable(db);
			// create message table
			MessageTable.createTable(db);
		}
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHelper helper = new DatabaseHelper(context);
		// Opening the database here runs onCreate, onUpgrade or onDowngrade when the provider
		// starts, not at the first query.
		database = helper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// Projection, selection, arguments and sort order go to SQLite unchanged; a null
		// projection returns every column.
		switch (MATCHER.match(uri)) {
		case PROVINCE:
			cursor = database.query(ProvinceTable.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case CITY:
			cursor = database.query(CityTable.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case AREA:
			cursor = database.query(AreaTable.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case MESSAGE:
			cursor = database.query(MessageTable.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case PROVINCE:
			// Each table URI stands for all its rows, so it maps to the directory MIME type
			// built from its table name.
			return "vnd.android.cursor.dir/" + ProvinceTable.TABLE_NAME;
		case CITY:
			return "vnd.android.cursor.dir/" + CityTable.TABLE_NAME;
		case AREA:
			return "vnd.android.cursor.dir/" + AreaTable.TABLE_NAME;
		case MESSAGE:
			return "vnd.android.cursor.dir/" + MessageTable.TABLE_NAME;
		}
		throw new IllegalArgumentException("Unknown uri: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// rowId stays 0 when saveOrUpdate updated an existing row, so the returned URI then ends
		// in /0 instead of the row's id.
		long rowId = 0;
		Uri insertedUri = null;
		switch (MATCHER.match(uri)) {
		case PROVINCE:
			rowId = ProvinceTable.saveOrUpdate(database, values);
			insertedUri = ContentUris.withAppendedId(URI_PROVINCE, rowId);
			break;
		case CITY:
			rowId = CityTable.saveOrUpdate(database, values);
			insertedUri = ContentUris.withAppendedId(URI_CITY, rowId);
			break;
		case AREA:
			rowId = AreaTable.saveOrUpdate(database, values);
			insertedUri = ContentUris.withAppendedId(URI_AREA, rowId);
			break;
		case MESSAGE:
			rowId = MessageTable.saveOrUpdate(database, values);
			insertedUri = ContentUris.withAppendedId(URI_MESSAGE, rowId);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return insertedUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row of the matched table, and the count reports how many
		// rows were removed.
		int count = 0;
		switch (MATCHER.match(uri)) {
		case PROVINCE:
			count = database.delete(ProvinceTable.TABLE_NAME, selection,
					selectionArgs);
			break;
		case CITY:
			count = database.delete(CityTable.TABLE_NAME, selection,
					selectionArgs);
			break;
		case AREA:
			count = database.delete(AreaTable.TABLE_NAME, selection,
					selectionArgs);
			break;
		case MESSAGE:
			count = database.delete(MessageTable.TABLE_NAME, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;
		switch (MATCHER.match(uri)) {
		case PROVINCE:
			count = database.update(ProvinceTable.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case CITY:
			count = database.update(CityTable.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case AREA:
			count = database.update(AreaTable.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case MESSAGE:
			count = database.update(MessageTable.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		// Observers of the table URI are told about changes here. Of the write methods, only
		// update sends this notification.
		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(uri, null);
		return count;
	}

}
