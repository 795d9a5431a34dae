/*
 * Decodes in two passes: first only the size, then the pixels at a power-of-two sample size, and
 * for MICRO_KIND it also crops the result to a centred square. Any kind other than 3 is handled as
 * MINI_KIND.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of image files. kind 1 (MINI_KIND) keeps the aspect ratio with the shorter side
 * about 512 px; kind 3 (MICRO_KIND) is a centred 96x96 square.
 */
public final class ThumbnailUtils {

	public static final int MINI_KIND = 1;
	public static final int MICRO_KIND = 3;

	private ThumbnailUtils() {
	}

	/**
	 * Null when the file is missing or cannot be decoded.
	 */
	public static Bitmap createImageThumbnail(String filePath, int kind) {
		int size = (kind == MICRO_KIND) ? 96 : 512;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		// largest power of two that keeps the shorter side at or above size
		int shortSide = Math.min(opt.outWidth, opt.outHeight);
		int sample = 1;
		// For example, 3000x2000 at size 512: 2000 / 2 = 1000 continues and 2000 / 4 = 500 stops,
		// so sample 2 decodes 1500x1000. At size 96 the sample reaches 16, giving a 125 px short
		// side.
		while (shortSide / (sample * 2) >= size) {
			sample *= 2;
		}
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);
		if (bmp == null || kind != MICRO_KIND) {
			return bmp;
		}
		// OPTIONS_RECYCLE_INPUT frees the larger decoded bitmap once the square is cut from it.
		return android.media.ThumbnailUtils.extractThumbnail(bmp, size, size,
				android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
