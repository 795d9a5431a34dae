/*
 * Holds code and device token values named by the result node's attributes, plus name, title, type
 * and key; code, deviceToken and key start null.
 */
package com.sellalin.dlengjing.data;

public class UpSongVo {
	public static final String NODE_ROOT = "result";
	
	public static final String AATRI_CODE = "code";
	
	public static final String AATRI_DeviceToken = "DeviceToken";
	public String code;
	
	public String name = "";
	
	public String title = "";
	
	public int type = 0;
	
	public String deviceToken;
	
	public String key;

}
