package com.sellalin.dlengjing.bitmapfun;

public class BuildConfig {
    public static boolean DEBUG = true;
}
