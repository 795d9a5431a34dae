/*
 * Keeps decoded bitmaps in two tiers. addBitmapToCache writes both the memory LruCache and a JPEG
 * file named by hashKeyForDisk, but each getter reads only its own tier, so a caller checks memory
 * first and falls back to the blocking disk read. The constructor creates the folder before any
 * write. Both memory limits are counted in kilobytes and are set through ImageCacheParams before
 * the cache is built.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.sellalin.dlengjing.utils.IOUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps by key (their url): a memory LruCache in front of a disk folder under the app's cache
 * dir, where they are kept as JPEG.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		// Created up front because a missing folder would make every FileOutputStream fail, and
		// addBitmapToCache only logs that failure.
		mDiskCacheDir.mkdirs();
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			// Counts at least 1 so that even a bitmap under 1 KB takes room toward the limit; e.g.
			// a 1000x800 ARGB_8888 bitmap is 3,200,000 bytes, counted as 3125.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// in kilobytes, as memCacheSize
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(data, bitmap);
		FileOutputStream out = null;
		try {
			// The file is named by the key's MD5, so the same url always maps to the same file and
			// a later add overwrites it.
			out = new FileOutputStream(new File(mDiskCacheDir, hashKeyForDisk(data)));
			// JPEG at quality 70 drops any transparency, and getBitmapFromDiskCache later returns
			// this re-encoded copy.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			Log.e(TAG, "addBitmapToCache - " + e);
		} finally {
			IOUtilities.closeStream(out);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/**
	 * Blocking file read; null when the key was never stored.
	 */
	public Bitmap getBitmapFromDiskCache(String data) {
		File file = new File(mDiskCacheDir, hashKeyForDisk(data));
		// decodeFile returns null for an unreadable file, so a damaged entry reads as a miss.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Empties the memory cache and deletes the disk cache's files.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * A file name for the key: the hex MD5 of it.
	 */
	static String hashKeyForDisk(String key) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		/** memory cache size in kilobytes */
		public int memCacheSize = 5 * 1024;
		public File diskCacheDir;

		/**
		 * The disk cache is the folder uniqueName under the app's cache dir.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Sets the memory cache to this share (0.05 to 0.8) of the app's heap.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
