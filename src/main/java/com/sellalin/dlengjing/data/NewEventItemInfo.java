/*
 * Holds one event item's values as strings, including an id, with constants naming the item XML
 * node, its child nodes and its attributes. Address and time have English variants, but there is
 * no title field or title constant here.
 */
package com.sellalin.dlengjing.data;

public class NewEventItemInfo {
	public static final String NODE_NAME = "item";
	
	public static final String NODE_CONTENT = "content";
	
	public static final String NODE_SUMMARY = "summary";
	
	public static final String NODE_CONTENT_EN = "content_EN";
	
	public static final String NODE_SUMMARY_EN = "summary_EN";
	
	public static final String ATTRI_ID = "id";
	public static final String ATTRI_SPEAKER = "speaker";
	public static final String ATTRI_DATE = "date";
	public static final String ATTRI_ADDRESS = "address";
	public static final String ATTRI_TIME = "time";
	public static final String ATTRI_SUMMARY = "summary";
	public static final String ATTRI_SUMMARY_EN = "summary_EN";
	public static final String ATTRI_WEIBO = "weibo";
	/**
	 * img is named by the TITLE constant and index by the CONTENT constant, so the attribute text
	 * alone does not show which image is meant.
	 */
	public static final String ATTRI_BKG_IMAGE_NAME_OF_TITLE = "img";
	public static final String ATTRI_BKG_IMAGE_NAME_OF_CONTENT = "index";
	public static final String ATTRI_ADDRESS_EN = "address_EN";
	public static final String ATTRI_TIME_EN = "time_EN";
	
	public static final String ATTRI_LIKE = "like";
	/**
	 * Capitalized, unlike the other attribute names, and XML names are case-sensitive.
	 */
	public static final String ATTRI_RESERVATION = "Reservation";	
	public String mAddr;
	public String mDate;
	public String mSpeakerName;
	public String mTextContent;
	public String mTextContentEn;
	public String mTime;
	public String mBkgImageNameOfTitle;
	public String mBkgImageNameOfContent;
	public String mSummary;
	public String mSummaryEn;
	public String mWeiboTxt;
	
	public String like;
	public String reservation;
	public String id;
	public String mAddr_EN;
	public String mTime_En;
}
