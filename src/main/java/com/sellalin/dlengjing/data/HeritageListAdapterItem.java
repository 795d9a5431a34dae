/*
 * Holds one list entry's image path, exhibition address, name and intro. The no-argument
 * constructor leaves all fields null, and neither constructor sets mRemoteZipFile.
 */
package com.sellalin.dlengjing.data;

/**
 * Data structure for relic item from the list view
 */
public class HeritageListAdapterItem {
	public String mImgFullPath;
	public String mImgExhibitionAddr;
	public String mImgName;
	public String mImgIntro;
	public String mRemoteZipFile;
	
	public HeritageListAdapterItem() {
		
	}
	
	public HeritageListAdapterItem(String imgFullPath, String imgAddr,
			String imgName, String imgIntro) {
		mImgFullPath = imgFullPath;
		mImgExhibitionAddr = imgAddr;
		mImgName = imgName;
		mImgIntro = imgIntro;
	}
}
