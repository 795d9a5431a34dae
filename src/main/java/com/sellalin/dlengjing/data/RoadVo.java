/*
 * Holds one group's id, titles, intros and map image name, plus its RoadItemVo entries, with
 * constants naming the group XML node and its attributes.
 */
package com.sellalin.dlengjing.data;

import java.util.ArrayList;

public class RoadVo {
	public static final String NODE_NAME = "group";
	
	public static final String ATTRI_ID = "id";
	
	public static final String AATRI_TITLE = "title";
	
	public static final String ATTRI_TITLE_EN = "titleEN";
	
	public static final String ATTRI_INTRO = "intro";
	
	public static final String ATTRI_INTRO_EN = "introEN";
	
	public static final String ATTRI_MAPIMG = "mapimg";
	
	public String id = null;
	
	public String title = null;
	
	public String titleEN = null;
	
	public String intro = null;
	
	public String introEN = null;
	
	public String mapimg = null;
	
	/**
	 * Starts empty, not null, so items can be added at once; the string fields above start null.
	 */
	public ArrayList<RoadItemVo> roadItems = new ArrayList<RoadItemVo>();
}
