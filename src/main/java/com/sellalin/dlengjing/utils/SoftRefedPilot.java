package com.sellalin.dlengjing.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Soft reference carrying a string key, so a cleared reference polled from its queue identifies
 * its entry.
 */
public class SoftRefedPilot<T> extends SoftReference<T>{
	public String key = null;
	
    public SoftRefedPilot(String key, T r, ReferenceQueue<? super T> q) {
        super(r, q);
        
        this.key = key;
    }
}
