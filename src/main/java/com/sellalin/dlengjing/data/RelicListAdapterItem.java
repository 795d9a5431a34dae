/*
 * Holds one list entry's image path, address, name and intro, with English name and intro. The
 * four-argument constructor sets only the first four, leaving the English fields and
 * mRemoteZipFile null.
 */
package com.sellalin.dlengjing.data;

/**
 * Data structure for relic item from the list view
 */
public class RelicListAdapterItem {
	public String mImgFullPath;
	public String mImgExhibitionAddr;
	public String mImgName;
	public String mImgNameEn;
	public String mImgIntro;
	public String mImgIntroEn;
	public String mRemoteZipFile;
	
	public RelicListAdapterItem() {
		
	}
	
	public RelicListAdapterItem(String imgFullPath, String imgAddr,
			String imgName, String imgIntro) {
		mImgFullPath = imgFullPath;
		mImgExhibitionAddr = imgAddr;
		mImgName = imgName;
		mImgIntro = imgIntro;
	}
}
