/*
 * Plain data holder for one chart item. The constants give the case-sensitive XML node and
 * attribute names, and the public string fields hold one item's values. Nothing here parses or
 * checks them.
 */
package com.sellalin.dlengjing.data;

import java.util.ArrayList;

/**
 * Data structure for chart item
 */
public class ChartItem {
	/**
	 * Names below are case-sensitive XML node and attribute names.
	 */
	public static final String NODE_ROOT = "root";
	
	public static final String NODE_CLASS = "Class";
	public static final String NODE_ITEM = "item";

	public static final String ATTRI_ID = "id";

	public static final String ATTRI_PID = "pid";

	public static final String ATTRI_TITLE = "title";

	public static final String ATTRI_ENTITLE = "entitle";

	public static final String ATTRI_MAPIMG = "mapimg";

	public static final String ATTRI_SMAIMG = "smaimg";

	public static final String ATTRI_POS = "pos";

	public static final String ATTRI_WWID = "wwid";
	
	public static final String NODE_INTR = "intr";
	public static final String NODE_ENINTR = "enintr";
	
	public static final String WENWU_START_TAG = "ww";

	public String pid;
	public String id;
	public String title;
	public String entitle;
	public String mapimg;
	public String smaimg;
	public String intr;
	public String enintr;
	public String wwid;
	/**
	 * Null until assigned, unlike the two lists below, which start as empty lists so items can be
	 * added without a null check.
	 */
	public ChartItemPoint chartItemPoint = null;
	
	//used for chart item list
	public ArrayList<String> innerIds = new ArrayList<String>();
	
	//used for wenwu item list
	public ArrayList<String> innerWenwus =  new ArrayList<String>();
}
