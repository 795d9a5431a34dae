/*
 * Holds the app's shared database helper, fetched and opened lazily through getDbAdapter. onCreate
 * calls getDbAdapter so the database exists as soon as the process starts.
 */
package com.sellalin.dlengjing.application;

import android.app.Application;

public class MuseumApplication extends Application {

	private DataBaseAdapter mDbAdapter;
	public static final String LOG_TAG = "MuseumApplication";  
	
	public static boolean isBehind = false;
	
	
	public synchronized  DataBaseAdapter getDbAdapter() {
		if (mDbAdapter == null) {
			mDbAdapter = DataBaseAdapter.getInstance(this);
			mDbAdapter.open();
		}
		return mDbAdapter;
		
	}
	
	
	@Override
	public void onCreate() {
		//make sure that the DB has been created
		getDbAdapter();

		super.onCreate();
	}

}
