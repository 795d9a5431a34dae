/*
 * Holds one remote item's index, titles, descriptions, audio names, image names, video, display
 * style, ztid and and3d, with constants naming the XML nodes. Title, description and audio each
 * keep a Chinese and an English value behind setters. The no-argument getters return the Chinese
 * value, and the int-argument getters pick a language by code.
 */
package com.sellalin.dlengjing.data;

import java.util.Vector;

public class RelicRemoteItemInfo {
	public static final String NODE_RELIC = "Wenwu";
	public static final String NODE_DISCRIPTION = "description";
	public static final String NODE_DISCRIPTION_EN = "description_EN";
	public static final String NODE_TITLE = "title";
	public static final String NODE_TITLE_EN = "title_EN";
	public static final String NODE_LIST = "list";
	public static final String NODE_INDEX = "index";
	public static final String NODE_AUDIO = "audio";
	public static final String NODE_AUDIO_EN = "audio_EN";
	public static final String NODE_VIDEO = "video";
	public static final String NODE_IMG = "img";
	public static final String NODE_STYLE = "displayStyle";
	public static final String NODE_AND3D = "AND3D";
	public static final String NODE_ITEM = "item";
	public static final String NODE_ZTID = "ztid";
	
	/**
	 * Only LANGUAGE_CN is compared, so any code other than 0 selects English, not just
	 * LANGUAGE_EN.
	 */
	public static final int LANGUAGE_CN = 0;
	public static final int LANGUAGE_EN = 1;
	
	public String mIndex = "";
	
	private String mTitle = "";
	private String mTitleEn = "";
	
	/**
	 * Public and starts empty, with no setter, so it is filled by adding to the Vector directly.
	 */
	public Vector<String> mImageNames = new Vector<String>();
	
	private String mAudio = "";
	private String mAudioEn = "";
	/**
	 * ztid and and3d start null, unlike the other string fields here, which start empty.
	 */
	public String ztid;
	public String and3d;
	public String mVideo = "";
	public String mDisplayStyle = "";
	private String mDiscription = ""; 
	private String mDiscriptionEn = "";
	
	public void setAudio(String audio) {
		mAudio = audio;
	}
	
	public void setAudioEn(String audio) {
		mAudioEn = audio;
	}
	
	
	/**
	 * Returns only the Chinese audio; use getAudio(int) to get the English one.
	 */
	public String getAudio() {
		return mAudio;
	}
	
	/**
	 * @param lang LANGUAGE_CN for the Chinese audio, anything else for English
	 */
	public String getAudio(int lang) {
		// For example, getAudio(1) and getAudio(5) both return mAudioEn, and only getAudio(0)
		// returns mAudio.
		if (lang == LANGUAGE_CN) {
			return mAudio;
		} else {
			return mAudioEn;
		}
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setTitleEn(String title) {
		mTitleEn = title;
	}
	
	public void setDiscription(String discription) {
		mDiscription = discription;
	}
	
	public void setDiscriptionEn(String discription) {
		mDiscriptionEn = discription;
	}
	
	
	/**
	 * Returns only the Chinese title, whatever language is wanted.
	 */
	public String getTitle() {
		return mTitle;
	}
	
	
	public String getTitle(int lang) {
		// As with audio, any code other than 0 returns mTitleEn.
		if (lang == LANGUAGE_CN) {
			return mTitle;
		} else {
			return mTitleEn;
		}
	}
	
	/**
	 * Returns only the Chinese description; getDiscription(int) picks by language.
	 */
	public String getDiscription() {
		return mDiscription;
	}
	
	/**
	 * for cn/en
	 * @param lang
	 */
	public String getDiscription(int lang) {
		if (lang == LANGUAGE_CN) {
			return mDiscription;
		} else {
			return mDiscriptionEn;
		}
	}
}
