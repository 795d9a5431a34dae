/*
 * Wraps an LruCache whose limit and sizeOf are both counted in bytes. With a 64 MB heap the limit
 * is 8 MB, so two 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes each fit and a third evicts the
 * least recently used one; get also marks an entry as recently used.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by id (a path or url), least recently used dropped first once they pass an eighth of
 * the app's heap. A null bitmap or id is never stored.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String id, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String id) {
		return id != null ? mCache.get(id) : null;
	}

	/**
	 * A null bitmap removes what was stored under id.
	 */
	public void put(String id, Bitmap bitmap) {
		if (bitmap == null) {
			removeBmpById(id);
		} else if (id != null) {
			mCache.put(id, bitmap);
		}
	}

	public void removeBmpById(String id) {
		if (id != null) {
			mCache.remove(id);
		}
	}

	public void clear() {
		mCache.evictAll();
	}
}
