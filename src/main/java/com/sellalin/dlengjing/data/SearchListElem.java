/*
 * Names a list node's item children and attributes, and holds one item's index, serial number and
 * name, each starting as an empty string.
 */
package com.sellalin.dlengjing.data;

public class SearchListElem {
	
	public static final String NODE_LIST = "list";
	
	public static final String NODE_ITEM = "item";
	
	public static final String ATTRI_INDEX = "index";
	
	public static final String ATTRI_SERIAL_NUM = "serialNumbers";
	
	/**
	 * Holds the text title, not name.
	 */
	public static final String ATTRI_NAME = "title";
	
	public String mIndex = "";
	
	public String mSerialNum = "";
	
	public String mName = "";
}
