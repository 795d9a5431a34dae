/*
 * Wraps one bitmap as a Drawable that copies it pixel for pixel at its bounds' top-left corner,
 * and takes its intrinsic size from the bitmap so a view can size itself to it.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap unscaled at the top-left of its bounds, without a paint.
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			// The null paint means no alpha or colour filter is ever applied, which is why
			// setAlpha and setColorFilter keep nothing.
			canvas.drawBitmap(mBitmap, getBounds().left, getBounds().top, null);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells layouts there is no intrinsic size when no bitmap was given.
		return mBitmap != null ? mBitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : -1;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
