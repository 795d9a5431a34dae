package com.sellalin.dlengjing;

/**
 * 控制debug模式和release模式
 * 在需要改动设置时，在这里同时进行改动
 */
public final class BuildConfig {

	public static final boolean DEBUG = true;
	//debug模式为true， release模式为false
}
