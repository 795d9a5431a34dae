/*
 * Names the list XML node, its item children and their attributes, and holds one item's name,
 * English name, index, thumbnail name and full image name as strings, all starting empty.
 */
package com.sellalin.dlengjing.data;

public class SceneImageInfo {
	public static final String NODE_LIST = "list";

	public static final String NODE_ITEM = "item";

	public static final String ATTRI_INDEX = "index";

	public static final String ATTRI_NAME = "name";

	public static final String ATTRI_NAME_EN = "name_EN";

	public static final String ATTRI_IMG = "img";

	public static final String ATTRI_THUMB = "thumbnail";

	public String mName = "";

	public String mNameEn = "";

	public String mIndex = "";

	public String mThumbnailPicName = "";

	public String mRealPicName = "";

}
