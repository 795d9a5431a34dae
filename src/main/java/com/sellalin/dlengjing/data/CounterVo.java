/*
 * Names the Counter node and its count attribute, and holds that count as a string that stays null
 * until setCount is called.
 */
package com.sellalin.dlengjing.data;

public class CounterVo {
	public static final String NODE_NAME = "Counter";
	
	public static final String ATTRI_COUNT = "count";
	
	private String mCount = null;
	
	public void setCount(String count) {
		mCount = count;
	}
	
	public String getCount() {
		return mCount;
	}

}
