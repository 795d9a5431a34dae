/*
 * Holds a string-to-string map and a new-version path that stays null until set, with constants
 * naming the Resource node and its title and date attributes.
 */
package com.sellalin.dlengjing.data;

import java.util.HashMap;

public class VersionInfo {
	
	public static final String NODE_RES_ITEM = "Resource";
	
	public static final String ATTRI_FILE_NAME = "title";
	
	public static final String ATTRI_FILE_DATE = "date";
	
	/**
	 * Starts empty; as a HashMap, putting an existing key again replaces its earlier value.
	 */
	public HashMap<String, String> versionInfo = new HashMap<String, String>();
	
	private String newVersionPath;
	
	public String getNewVersionPath() {
		return newVersionPath;
	}

	public void setNewVersionPath(String newVersionPath) {
		this.newVersionPath = newVersionPath;
	}


}
