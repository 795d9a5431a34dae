/*
 * Holds a list of item strings and a LastID value, with constants naming the result root, its
 * LastID attribute and the item nodes.
 */
package com.sellalin.dlengjing.data;

import java.util.ArrayList;

public class TuiSongVo {
	public static final String NODE_ROOT = "result";
	
	public static final String AATRI_LASTID = "LastID";
	
	public static final String NODE_NAME = "item";
	
	private ArrayList<String> mTuiSongItems = new ArrayList<String>();
	
	/**
	 * Defaults to the string "0" when never set.
	 */
	private String mLastID = "0";
	
	/**
	 * Returns the internal list itself, so changes made by callers alter this object's items.
	 */
	public ArrayList<String> getSearchItems() {
		return mTuiSongItems;
	}

	public String getLastID() {
		return mLastID;
	}

	public void setLastID(String mLastID) {
		this.mLastID = mLastID;
	}

}
