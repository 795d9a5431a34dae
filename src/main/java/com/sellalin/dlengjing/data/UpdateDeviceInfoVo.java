/*
 * Holds one parsed value, the reply's code, along with the node and attribute names that locate it
 * in the reply.
 */
package com.sellalin.dlengjing.data;

/**
 * Reply of the device token registration: a "result" node whose "code" attribute is "200" when
 * the token was taken.
 */
public class UpdateDeviceInfoVo {
	public static final String NODE_ROOT = "result";
	
	public static final String ATTRI_CODE = "code";
	
	/**
	 * Null until a parsed value is set.
	 */
	private String mCode = null;
	
	public String getCode() {
		return mCode;
	}
	
	public void setCode(String code) {
		mCode = code;
	}

}
