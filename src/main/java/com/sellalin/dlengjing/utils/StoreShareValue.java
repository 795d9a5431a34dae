/*
 * Static helpers over Android SharedPreferences. Each call opens the named preferences file in
 * MODE_PRIVATE, then either reads a key with a fallback or writes one value and commits it. The
 * SAVE_* constants are the file and key names callers pass in, so reads and writes must use
 * matching names. getSerialNumber is independent and produces a random digit string that is never
 * stored.
 */
package com.sellalin.dlengjing.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class StoreShareValue {
	
	public static final String SAVE_FILE_NAME = "MUSEUM_SHARE";
	public static final String SAVE_KEY_USER_ID = "USER_ID";
	public static final String SAVE_KEY_DEVICE_ID = "DEVICE_ID";
	public static final String SAVE_KEY_LASTID = "LASKID";
	public static final String SAVE_KEY_COLLECT = "COLLECT";
	public static final String SAVE_KEY_UPDATE = "UPDATE";
	public static final String SAVE_KEY_ADDRESSINDEX = "ADDRESSINDEX";
	public static final String SAVE_KEY_LANGUAGE = "language";
	public static final String SAVE_KEY_TOKEN = "TOKEN";
	public static final String SAVE_KEY_EXPIRES = "EXPIRES";
	public static final String SAVE_KEY_LEADER = "LEADER";
	public static final String SAVE_KEY_TUISONG = "TUI_SONG";

	/**
	 * Opens the file fresh on every call, so no preferences handle is kept between calls.
	 */
	private static SharedPreferences getDataShared(Context app,
			String sharefileName) {
		SharedPreferences dataShared = app.getSharedPreferences(sharefileName,
				Context.MODE_PRIVATE);
		return dataShared;
	}

	public static String getString(String key, String defaultValue,
			Application app, String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		String value = dataShared.getString(key, defaultValue);
		return value;
	}

	/**
	 * The value written is the parameter named defaultValue. Writes take effect only through the
	 * commit on the same line.
	 */
	public static void putString(String key, String defaultValue,
			Application app, String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		// commit writes synchronously on the calling thread before returning.
		dataShared.edit().putString(key, defaultValue).commit();
	}

	public static int getInt(String key, int defaultValue, Application app,
			String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		int value = dataShared.getInt(key, defaultValue);
		return value;
	}

	public static void putInt(String key, int defaultValue, Application app,
			String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		dataShared.edit().putInt(key, defaultValue).commit();
	}
	/**
	 * The Boolean default is unboxed, so passing null throws NullPointerException.
	 */
	public static boolean getBoolean(String key, Boolean defaultValue,
			Context app, String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		boolean value = dataShared.getBoolean(key, defaultValue);
		return value;
	}
	public static void putBoolean(String key, Boolean defaultValue,
			Context app, String sharefileName) {
		SharedPreferences dataShared = getDataShared(app, sharefileName);
		dataShared.edit().putBoolean(key, defaultValue).commit();
	}

	/**
	 * Each call returns a new string of 20 characters, each built from a Random int reduced modulo
	 * 10.
	 */
	public static String getSerialNumber(){
		
		StringBuffer serialNumberBuffer = new StringBuffer();
		Random r = new Random();
		int serialNumberLen = 20;
		for (int i = 0; i < serialNumberLen; i++) {
			int n = Math.abs(r.nextInt()) % 10;
			serialNumberBuffer.append(n);
		}
		
		return serialNumberBuffer.toString();
	}


}
