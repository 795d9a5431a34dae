package com.sellalin.dlengjing.data;

/**
 * Holds one event group's values as strings, with constants naming the group XML node, its child
 * nodes and its attributes. Only title, summary and content have English variants here. There is
 * no English field for address, time or weibo.
 */
public class EventItemInfo {
	public static final String NODE_NAME = "group";
	
	public static final String NODE_CONTENT = "content";
	
	public static final String NODE_SUMMARY = "summary";
	
	public static final String NODE_CONTENT_EN = "content_EN";
	
	public static final String NODE_SUMMARY_EN = "summary_EN";
	
	public static final String ATTRI_TITLE = "title";
	public static final String ATTRI_SPEAKER = "speaker";
	public static final String ATTRI_DATE = "date";
	public static final String ATTRI_ADDRESS = "address";
	public static final String ATTRI_TIME = "time";
	public static final String ATTRI_TITLE_EN = "title_EN";
	public static final String ATTRI_SUMMARY = "summary";
	public static final String ATTRI_SUMMARY_EN = "summary_EN";
	public static final String ATTRI_WEIBO = "weibo";
	/**
	 * img is named by the TITLE constant and index by the CONTENT constant, so the attribute text
	 * alone does not show which background image is meant.
	 */
	public static final String ATTRI_BKG_IMAGE_NAME_OF_TITLE = "img";
	public static final String ATTRI_BKG_IMAGE_NAME_OF_CONTENT = "index";
	
	public static final String ATTRI_LIKE = "like";
	/**
	 * Capitalized, unlike the other attribute names, and XML names are case-sensitive.
	 */
	public static final String ATTRI_RESERVATION = "Reservation";
	
	/**
	 * All fields are null until assigned.
	 */
	public String mAddr;
	public String mDate;
	public String mSpeakerName;
	public String mTextContent;
	public String mTextContentEn;
	public String mTime;
	public String mTitle;
	public String mTitleEn;
	public String mBkgImageNameOfTitle;
	public String mBkgImageNameOfContent;
	public String mSummary;
	public String mSummaryEn;
	public String mWeiboTxt;
	public String like;
	public String reservation;
}
