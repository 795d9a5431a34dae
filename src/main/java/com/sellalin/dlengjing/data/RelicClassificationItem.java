/*
 * Holds one classification row's title, intro text, resource id, floor and an optional bitmap.
 */
package com.sellalin.dlengjing.data;

import android.graphics.Bitmap;

/**
 * Data structure for relic item from the list view
 */
public class RelicClassificationItem {
	public String mTitle;
	public String mIntroductionText;
	public String mTitleEN;
	public String mIntroductionTextEN;
	/**
	 * The English fields and mFileUrl are not set by either constructor and stay null until
	 * assigned.
	 */
	public String mFileUrl;
	public int mResId;
	
	public String mFloorAddr;

	public RelicClassificationItem(String title, String introductionText,
			int resId) {
		// Delegates with an empty floor string, so mFloorAddr is "" rather than null.
		this(title, introductionText, resId, "");
	}

	public RelicClassificationItem(String title, String introductionText,
			int resId, String floor) {
		mTitle = title;
		mIntroductionText = introductionText;
		mResId = resId;
		mFloorAddr = floor;
	}
	
	private Bitmap mBmp = null;

	public void setBmp(Bitmap b) {
		// A null argument is ignored, so once a bitmap is set this setter cannot clear it.
		if (b != null)
			mBmp = b;
	}

	public Bitmap getBmp() {
		return mBmp;
	}
}
