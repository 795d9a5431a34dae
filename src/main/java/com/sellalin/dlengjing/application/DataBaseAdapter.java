/*
 * Keeps one process-wide SQLite helper for the museum database, which has two tables: base file
 * names with their dates, and setting key/value pairs. Each public data method first calls
 * checkValidAccess, which opens a writable handle when none is open. insert writes rows as upserts
 * keyed on the first value, isMusicOn reads the music_on setting, and fetchBaseFilesVersions
 * returns every file date by file name. onUpgrade drops both tables and recreates them, so stored
 * rows do not survive a version change.
 */
package com.sellalin.dlengjing.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataBaseAdapter extends SQLiteOpenHelper {

	/**
	 * Database Version
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Database Name
	 */
	private static final String DATABASE_NAME = "suzhou_museum.db";
	
	/*
	 * Table of base file names and their dates
	 */
	public static final String TABLE_BASE_FILES = "base_files";
	
	public static final String TABLE_SETTING = "setting_elems";

	
	private static final String TAG = "DataBaseAdapter"; 
	private SQLiteDatabase mDb;
	/**
	 * The single shared instance, set by getInstance. open reads this field, so it relies on
	 * getInstance having created the instance.
	 */
	private static DataBaseAdapter mDbAdapter;
	 
	/**
	 * Column names in the order insert expects its values: values[i] goes to column i.
	 */
	private String[] baseColumns = {"file_name", "file_date"};
	private String[] settings = {"setting_key", "setting_value"};

	private DataBaseAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so two threads cannot build two helpers. The context from the first call is
	 * kept, and later contexts are ignored.
	 */
	public synchronized static DataBaseAdapter getInstance(Context con) {
		if (mDbAdapter == null) {
			mDbAdapter = new DataBaseAdapter(con);
		}

		return mDbAdapter;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		bootstrapDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading DB from version " + oldVersion + " to " + newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASE_FILES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTING);
		onCreate(db);
	}
	
	/**
	 * Create tables for the first time
	 * @param db
	 */
	private void bootstrapDB(SQLiteDatabase db) {
		Log.i(TAG, "Bootstrapping database");
		//create the base files table
		db.execSQL("CREATE TABLE " + TABLE_BASE_FILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "file_name TEXT,file_date TEXT );");
		db.execSQL("CREATE TABLE " + TABLE_SETTING + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "setting_key TEXT, setting_value TEXT );");
	}
	
	/**
	 * Opens on first use or after close. getWritableDatabase runs onCreate when the database file
	 * does not exist yet.
	 */
	private void checkValidAccess() {
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
	}

	/**
	 * Upsert keyed on values[0]: the update runs first and a row is inserted only when nothing
	 * matched, keeping one row per file name or setting key. Returns false only for an unknown
	 * table or too few values.
	 */
	public boolean insert(String tblName, String[] values) {
		boolean res = true;
		
		checkValidAccess();
		
		int updatedRows;
		if (tblName.equals(TABLE_BASE_FILES) && values.length >= baseColumns.length) {
		
			ContentValues cValues = new ContentValues();
			
			// Values map by position, so {"a.json","v2"} gives file_name a.json and file_date v2.
			for (int i = 0; i < values.length; i++) {
				cValues.put(baseColumns[i], values[i]);
			}
			
			//update first
			String whereClause = "file_name = ?"; 
			String[] whereValue = {values[0]}; 
			 
			// Because the match is on file_name, a second call with the same name replaces that
			// row's date instead of adding a row.
			updatedRows = mDb.update(TABLE_BASE_FILES, cValues,
					whereClause, whereValue);
			
			if (updatedRows == 0) {
				mDb.insert(TABLE_BASE_FILES, null, cValues);	
			}		
			
		} else if (tblName.equals(TABLE_SETTING) && values.length >= settings.length) {
			ContentValues cValues = new ContentValues();
			
			for (int i = 0; i < values.length; i++) { 						
				cValues.put(settings[i], values[i]);
			}
			
			//update first
			String whereClause = "setting_key = ?";
			String[] whereValue = {values[0]};
			updatedRows = mDb.update(TABLE_SETTING, cValues,
					whereClause, whereValue);
			
			if (updatedRows == 0) {
				mDb.insert(TABLE_SETTING, null, cValues);	
			}			
			
		}
		else {
			res = false;
		}
		
		return res;
	}
	
	
	public boolean isMusicOn() {
		checkValidAccess();
		boolean res = false;
		String settingValue = null;
		// Only the first matching row is read. With no row, or any value other than "1", the
		// result is false.
		Cursor cur = mDb.query(TABLE_SETTING, new String[] { "setting_value" }, "setting_key=?",
				new String[] { "music_on" }, null, null, null);

		if (cur != null) {
			cur.moveToFirst();
			int i = 0;
			int cnt = cur.getCount();

			while (!cur.isAfterLast() && i < cnt) { 
				settingValue = cur.getString(0);
				break;
			}

			cur.close();
		}
		
		if (settingValue != null)
		{
			res = settingValue.equals("1");
		}
		
		return res;
	}
	
		
	public Map<String, String> fetchBaseFilesVersions() {
		checkValidAccess();
		Map<String, String> fileVersions = new HashMap<String, String>();
		
		Cursor cur = mDb.query(TABLE_BASE_FILES, new String[] { "file_name", "file_date" }, null,
				null, null, null, null);

		if (cur != null) {
			cur.moveToFirst();
			int i = 0;
			int cnt = cur.getCount();

			// Each row adds one map entry. If two rows share a file name, the one read later wins.
			while (!cur.isAfterLast() && i < cnt) { 
				fileVersions.put(cur.getString(0), cur.getString(1));
				i++;
				cur.moveToNext();
			}

			cur.close();
		}
		 
		return fileVersions;
	}

	/**
	 * Removes every row from both tables but keeps their schema.
	 */
	public void deleteAllTables() {
		checkValidAccess();
		String tables[] = {TABLE_BASE_FILES, TABLE_SETTING};
		for (String tbl : tables) {
			mDb.delete(tbl, null, null);
		}
	}
	
	/**
	 * Open database for writing
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		mDb = mDbAdapter.getWritableDatabase();
	}


	/**
	 * Closes the open handle before the helper itself. checkValidAccess reopens it on the next
	 * data call.
	 */
	@Override
	public void close() {
		if (mDb != null) {
			mDb.close();
		}
		super.close();
	}
	
}
