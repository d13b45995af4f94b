/*
 * Keeps one static SQLite connection to a local database holding three key-value tables (boolean,
 * integer, string) and a log table, and offers static methods to store, read, trim and clear them.
 * Every accessor first calls open, which reuses the shared connection while it is open and
 * otherwise builds a new helper, so callers need no setup step, and after close the next call
 * reopens. Log writes can notify one registered listener, and maintainLogs deletes log rows older
 * than three days by their time column. The set methods replace a key by deleting its rows before
 * inserting.
 */
package com.sk.vas.tshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtanor.android.skeleton.util.LogTag;

import static com.sk.vas.tshare.util.LogUtil.i;
import static com.sk.vas.tshare.util.LogUtil.w;

import java.util.ArrayList;
import java.util.List;

public class TSDBM {
	
	public static final int LOG_MAKER_HH = 0;
	
	public static final int LOG_MAKER_W = 1;
	

	/**
	 * Passed to the open helper; onUpgrade does nothing, so raising it changes no existing schema.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "com.sk.vas.tshare.db";
	
	
	private static final String TABLE_STORED_BOOLEAN = "stored_boolean";
	private static final String TABLE_STORED_INTEGER = "stored_integer";
	private static final String TABLE_STORED_STRING = "stored_string";
	
	private static final String TABLE_LOG = "log";
	
	private static final String KEY_ID = "_id";
	
	private static final String KEY_KEY = "key";
	
	private static final String KEY_VALUE = "value";
	
	private static final String KEY_LOG_MAKER = "maker";
	
	private static final String KEY_LOG_LEVEL = "level";
	
	private static final String KEY_LOG_TIME = "time";
	
	private static final String KEY_LOG_TAG = "tag";
	
	private static final String KEY_LOG_TEXT = "text";
	
	
	/**
	 * The key column has no unique constraint; one row per key holds only because the setters
	 * delete a key's rows before inserting.
	 */
	private static final String CREATE_TABLE_STORED_BOOLEAN =
			"create table " +
					TABLE_STORED_BOOLEAN + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_KEY + " text, " +
					KEY_VALUE + " integer " +
					");";
	
	private static final String CREATE_TABLE_STORED_INTEGER =
			"create table " +
					TABLE_STORED_INTEGER + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_KEY + " text, " +
					KEY_VALUE + " integer " +
					");";
	
	private static final String CREATE_TABLE_STORED_STRING =
			"create table " +
					TABLE_STORED_STRING + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_KEY + " text, " +
					KEY_VALUE + " text " +
					");";
	
	private static final String CREATE_TABLE_LOG =
			"create table " +
					TABLE_LOG + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_LOG_MAKER + " integer, " +
					KEY_LOG_LEVEL + " integer, " +
					KEY_LOG_TIME + " integer, " +
					KEY_LOG_TAG + " text, " +
					KEY_LOG_TEXT + " text " +
					");";
	
	
	private static LogTag TAG = new LogTag("com.sk.vas.tshare.db.TSDBM", "TSDBM", Thread.currentThread());
	
	public interface LogUpdateListener	{
		
		/**
		 * On log updated.
		 * @param maker the maker
		 * @param level the level
		 * @param time the time
		 * @param tag the tag
		 * @param text the text
		 */
		void onLogUpdated(final int maker, final int level, final long time, final String tag, final String text);
	}
	
	/**
	 * Shared by all static methods and replaced together with db whenever open finds no open
	 * connection.
	 */
	private static VASDBOpenHelper dbHelper;
	
	private static SQLiteDatabase db;
	
	/**
	 * Holds one listener at a time; setLogUpdateListener overwrites it and
	 * releaseLogUpdateListener clears it.
	 */
	private static TSDBM.LogUpdateListener logUpdateListener;
	
	
	/**
	 *
	 * @param context the context
	 */
	public static void clear(Context context) {
		open(context);
		
		// Empties the three key-value tables but only trims the log table to the last three days;
		// clearLogs is the call that empties it.
		db.delete(TABLE_STORED_BOOLEAN, null, null);
		db.delete(TABLE_STORED_INTEGER, null, null);
		db.delete(TABLE_STORED_STRING, null, null);
		
		TSDBM.maintainLogs(context);
	}
	
	/**
	 *
	 * @param context the context
	 * @return the int
	 */
	public static int clearLogs(Context context) {
		i(context, TAG, "clearLogs");
		
		open(context);
		
		// Returns the number of rows removed, 0 when the log was already empty.
		return db.delete(TABLE_LOG, null, null);
	}
	
	/**
	 * Close.
	 */
	public synchronized static void close() {
		// The isOpen check lets close be called more than once; the static fields are kept, and
		// open rebuilds them on next use.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Key lookups use "==", which SQLite treats the same as "=".
	 */
	private static boolean getBoolean(Context context, String key, boolean defVal) {
		open(context);
		
		// String.valueOf turns a null key into the text "null", so a null key matches a row stored
		// under that text.
		String selection = KEY_KEY + " ==?";
		Cursor c = db.query(TABLE_STORED_BOOLEAN, new String[] {
						KEY_ID,  KEY_KEY,  KEY_VALUE
				}, selection, new String[] { String.valueOf(key) },
				null, null, null);
		
		try {
			// Only the first matching row is read; index 2 follows the projection order id, key,
			// value, and any stored number other than 1 reads as false.
			if (c.moveToNext()) {
				return (c.getInt(2) == 1);
			}
		} finally {
			// Closing in finally releases the cursor on the early return too.
			c.close();
		}
		
		// Reached when no row matches, for example a key never set.
		return defVal;
	}
	
	private static int getInt(Context context, String key, int defVal) {
		
		open(context);
		
		String selection = KEY_KEY + " ==?";
		Cursor c = db.query(TABLE_STORED_INTEGER, new String[] {
						KEY_ID,  KEY_KEY,  KEY_VALUE
				}, selection,
				new String[] { String.valueOf(key) }, null, null, null);
		
		try {
			// First match only; with no match defVal is returned.
			if (c.moveToNext()) {
				return c.getInt(2);
			}
		} finally {
			c.close();
		}
		
		return defVal;
	}
	
	/**
	 * Gets logs.
	 *
	 * @param context the context
	 * @return the logs
	 * @throws Exception the exception
	 */
	public static List<LogBean> getLogs(Context context) throws Exception {
		
		open(context);
		
		List<LogBean> logs = new ArrayList();
		
		// Sorted by time ascending, so the oldest entry comes first; rows with equal time have no
		// defined order.
		Cursor c = db.query(TABLE_LOG, new String[] {
						KEY_LOG_MAKER,  KEY_LOG_LEVEL,  KEY_LOG_TIME,  KEY_LOG_TAG,  KEY_LOG_TEXT
				}, null,
				null, null, null, KEY_LOG_TIME + " ASC");
		
		try {
			while (c.moveToNext()) {
				LogBean log = new LogBean();
				
				// Indexes 0 to 4 follow the projection order, not the table's column order, which
				// has _id first.
				log.maker = c.getInt(0);
				log.level = c.getInt(1);
				log.time = c.getLong(2);
				log.tag = c.getString(3);
				log.text = c.getString(4);
				
				logs.add(log);
			}
		} finally {
			c.close();
		}
		
		// An empty log gives an empty list, never null.
		return logs;
	}
	
	private static String getString(Context context, String key) {
		
		open(context);
		
		String selection = KEY_KEY + " ==?";
		Cursor c = db.query(TABLE_STORED_STRING, new String[] {
						KEY_ID,  KEY_KEY,  KEY_VALUE
				}, selection,
				new String[] { String.valueOf(key) }, null, null, null);
		
		try {
			if (c.moveToNext()) {
				return c.getString(2);
			}
		} finally {
			c.close();
		}
		
		// Null when the key is absent; a stored null value also comes back as null, so the two
		// cases look the same.
		return null;
	}
	
	/**
	 *
	 * @param context the context
	 * @param maker the maker
	 * @param level the level
	 * @param time the time
	 * @param tag the tag
	 * @param text the text
	 * @return the long
	 */
	public static long insertLog(Context context, final int maker, final int level, final long time, final String tag, final String text) {
		
		// Every failure, an open failure included, is caught and gives -1; otherwise the result is
		// the row id from SQLiteDatabase.insert, which is itself -1 when the insert fails.
		try {
			open(context);
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_LOG_MAKER, maker);
			initialValues.put(KEY_LOG_LEVEL, level);
			initialValues.put(KEY_LOG_TIME, time);
			initialValues.put(KEY_LOG_TAG, tag);
			initialValues.put(KEY_LOG_TEXT, text);
			
			return db.insert(TABLE_LOG, null, initialValues);
		} catch (Throwable e) {
		
		}
		
		return -1;
	}
	
	/**
	 *
	 * @param context the context
	 * @param maker the maker
	 * @param level the level
	 * @param time the time
	 * @param tag the tag
	 * @param text the text
	 * @return the long
	 */
	public static long insertLogAndNotify(Context context, final int maker, final int level, final long time, final String tag, final String text) {
		long row;
		try {
			row = insertLog(context, maker, level, time, tag, text);
		} catch (Throwable e) {
			if (TSDBM.logUpdateListener != null) {
				TSDBM.logUpdateListener.onLogUpdated(maker, level, time, tag, text);
			}
			
			return -1;
		}
		
		// The listener is called after the insert is attempted, whether a row was stored or not,
		// and runs on the caller's thread.
		if (TSDBM.logUpdateListener != null) {
			TSDBM.logUpdateListener.onLogUpdated(maker, level, time, tag, text);
		}
		
		return row;
	}
	
	/**
	 *
	 * @param context the context
	 * @param maker the maker
	 * @param level the level
	 * @param tag the tag
	 * @param text the text
	 * @return the long
	 */
	public static long insertLogAndNotify(Context context, final int maker, final int level, final String tag, final String text) {
		// Stamps the entry with the current wall-clock time in milliseconds, the same scale
		// maintainLogs compares against.
		return insertLogAndNotify(context, maker, level, System.currentTimeMillis(), tag, text);
	}
	
	/**
	 *
	 * @param context the context
	 * @return the int
	 */
	public static int maintainLogs(Context context) {
		i(TAG, "maintainLogs");
		
		open(context);
		
		// drop log entries older than three days
		String[] logDeleteWhereArgs = new String[] { Long.toString(System.currentTimeMillis() - (3 * 24 * 60 * 60 * 1000L)) };
		
		// The cutoff is now minus 259,200,000 ms; with now = 1,000,000,000,000 it is
		// 999,740,800,000, and only rows with a strictly smaller time are deleted. The bound text
		// is compared as a number because the time column has integer affinity.
		int del = db.delete(TABLE_LOG, KEY_LOG_TIME + "<?", logDeleteWhereArgs);
		
		w(TAG, "#### maintainLogs del : " + del);
		
		return del;
	}
	
	private static void open(Context context) throws SQLiteException {
		if (db == null || !db.isOpen()) {
			// A new helper is built on every reopen, replacing the previous one.
			dbHelper = new VASDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
			
			try {
				// If the readable open throws SQLiteException a writable open is tried; a second
				// failure reaches the caller.
				db = dbHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				db = dbHelper.getWritableDatabase();
			}
		}
	}
	
	public static void releaseLogUpdateListener() {
		TSDBM.logUpdateListener = null;
	}
	
	private static boolean setBoolean(Context context, String key, boolean value) {
		open(context);
		
		// Removing every row for the key first keeps at most one row per key; the delete and the
		// insert are separate statements, not one transaction.
		db.delete(TABLE_STORED_BOOLEAN, KEY_KEY + "=?", new String[] { key });
		
		ContentValues values = new ContentValues();
		values.put(KEY_KEY, key);
		values.put(KEY_VALUE, value ? 1 : 0);
		
		// True when the insert produced a row id.
		return db.insert(TABLE_STORED_BOOLEAN, null, values) != -1;
	}
	
	private static long setInt(Context context, String key, int value) {
		open(context);
		
		db.delete(TABLE_STORED_INTEGER, KEY_KEY + "=?", new String[] { key });
		
		ContentValues values = new ContentValues();
		values.put(KEY_KEY, key);
		values.put(KEY_VALUE, value);
		
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(TABLE_STORED_INTEGER, null, values);
	}
	
	/**
	 *
	 * @param logUpdateListener the log update listener
	 */
	public static void setLogUpdateListener(TSDBM.LogUpdateListener logUpdateListener) {
		TSDBM.logUpdateListener = logUpdateListener;
	}
	
	private static long setString(Context context, String key, String value) {
		open(context);
		
		db.delete(TABLE_STORED_STRING, KEY_KEY + "=?", new String[] { key });
		
		ContentValues values = new ContentValues();
		values.put(KEY_KEY, key);
		values.put(KEY_VALUE, value);
		
		return db.insert(TABLE_STORED_STRING, null, values);
	}
	
	private static class VASDBOpenHelper extends SQLiteOpenHelper {
		
		/**
		 * @param context the context
		 * @param name    the name
		 * @param factory the factory
		 * @param version the version
		 */
		public VASDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			w(TAG, "------- onCreate ------------");
			
			// Runs only when the database file is first created, so all four tables are made here
			// together.
			db.execSQL(CREATE_TABLE_STORED_BOOLEAN);
			db.execSQL(CREATE_TABLE_STORED_INTEGER);
			db.execSQL(CREATE_TABLE_STORED_STRING);
			db.execSQL(CREATE_TABLE_LOG);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		}
	}
}
