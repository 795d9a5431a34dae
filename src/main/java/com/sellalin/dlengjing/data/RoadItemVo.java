/*
 * Holds one item's titles, app id, intro and point data, with constants naming the item XML node
 * and its attributes. Intro has no attribute constant here.
 */
package com.sellalin.dlengjing.data;

public class RoadItemVo {
	public static final String NODE_NAME = "item";
	
	public static final String AATRI_TITLE = "title";
	
	public static final String ATTRI_POS = "pos";
	
	public static final String ATTRI_TITLE_EN = "titleEN";
	
	public static final String ATTRI_APPID = "appid";
	
	/**
	 * All fields are null until assigned.
	 */
	public String title = null;
	
	public String titleEN = null;
	
	public ChartItemPoint chartItemPoint = null;
	
	public String appid = null;
	
	public String intro = null;

}
