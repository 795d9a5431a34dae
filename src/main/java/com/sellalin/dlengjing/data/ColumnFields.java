/*
 * Names the database columns of a base file table and an application settings table, plus one
 * setting key; extending BaseColumns also brings in its _ID and _COUNT names.
 */
package com.sellalin.dlengjing.data;

import android.provider.BaseColumns;

public interface ColumnFields extends BaseColumns {
	//base system setting table
	public static final String BASE_FILE_NAME = "file_name";
	public static final String BASE_FILE_DATE = "file_date";

	//application setting table
	public static final String SETTING_KEY = "setting_key";
	public static final String SETTING_VALUE = "setting_value";

	public static final String KEY_BKG_MUSIC_ON = "music_on";

}
