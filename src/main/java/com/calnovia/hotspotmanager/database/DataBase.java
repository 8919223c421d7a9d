/*
 * Wraps an SQLite database holding one table of IP address and name rows. The constructor only
 * stores the context. open() builds the helper and gets a writable database, and the helper
 * creates the table the first time the database file is made. Every data method uses sqLiteDb, so
 * open() must be called before any of them, and close() releases the connection through the
 * helper.
 */
package com.calnovia.hotspotmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DataBase {

	public static final String DATABASE_NAME = "Hotspot";

	// For Ip Name Table
	public static final String tbl_ipname = "tblipname";

	private static final int DATABASE_VERSION = 1;
	private static Context HCtx = null;
	// objects of sqlite Classes
	public DatabaseHelper dbHelper;
	public SQLiteDatabase sqLiteDb;
	public static final int NEWS_TABLE_INT = 0;
	static Context ct;

	public DataBase(Context ctx) {
		// The context is static, so each new DataBase replaces it for all instances, and open()
		// uses whichever context was stored last.
		DataBase.HCtx = ctx;
	}

	/**
	 * For IpName Table
	 */
	private static String buildNameTableQuery() {
		StringBuilder sb = new StringBuilder();

		// With the DataBaseField values this yields "create table tblipname(id INTEGER PRIMARY KEY
		// AUTOINCREMENT, ipaddress TEXT, name TEXT); ".
		sb.append("create table " + tbl_ipname
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DataBaseField.ip + " TEXT, "
				+ DataBaseField.name + " TEXT");
		sb.append("); ");

		return sb.toString();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
			// Stored so that onCreate can show its Toast.
			DataBase.ct = ctx;
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {

			return super.getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {

				// For IpName Table
				db.execSQL(buildNameTableQuery());

			} catch (SQLException e) {
				// The exception is not rethrown, so open() still returns normally.
				Toast.makeText(ct, "Table not created", Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * Because DATABASE_VERSION is 1 and this body is empty, the schema stays whatever onCreate
		 * made.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	// Open Database
	public DataBase open() {
		this.dbHelper = new DatabaseHelper(DataBase.HCtx);
		// On the first call this creates the database file and runs onCreate.
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public synchronized boolean delete(String tblname, String whClause, String[] args) {
		// Returns true only when at least one row was removed.
		return (sqLiteDb.delete(tblname, whClause, args) > 0);
	}

	public synchronized boolean deleteall(String tblname) {
		try {
			// Both a failure and an empty table give false.
			return (sqLiteDb.delete(tblname, null, null) > 0);
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized Cursor fetch(String tblname,String whClause) {
		return sqLiteDb
				.query(tblname, null, whClause, null, null,
						null, null);
	}

	public synchronized Cursor fetchAll(String tblname) {
		try {
			return sqLiteDb.query(tblname, null, null, null, null, null, null);
		} catch (Exception e) {
			// Returns null on failure, so callers must check before reading.
			return null;
		}

	}

	public synchronized long insert(String tblname, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return sqLiteDb.insert(tblname, null, values);
	}

	public synchronized Cursor select(String tblname, String[] cols,
			String selection, String[] selectionArgs) {
		// cols is not passed on: the query gets null, so every column comes back.
		Cursor c = sqLiteDb.query(tblname, null, selection, selectionArgs, null,
				null, null);
		return c;
	}

	public synchronized long update(String tblname, ContentValues values,
			String whereClause) {
		// There are no bound arguments, so any values must be written into whereClause; it returns
		// the number of rows changed.
		return sqLiteDb.update(tblname, values, whereClause, null);
	}
}
