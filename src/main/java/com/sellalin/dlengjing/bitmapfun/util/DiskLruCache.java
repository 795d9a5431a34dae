/*
 * One static helper; ImageLoader's clearCache calls it for its download folder.
 */
package com.sellalin.dlengjing.bitmapfun.util;

import android.content.Context;

import java.io.File;

/**
 * Disk caches of the image loaders: each is a folder under the app's cache dir.
 */
public class DiskLruCache {

	/**
	 * Deletes the files of the disk cache named uniqueName (e.g. "http", where ImageFetcher keeps
	 * its downloads).
	 */
	public static void clearCache(Context context, String uniqueName) {
		// listFiles returns null for a missing folder, which counts as already empty; the folder
		// itself is kept.
		File[] files = new File(context.getCacheDir(), uniqueName).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
