/*
 * Adds pinch zoom and image-relative taps to ImgViewTouchRoad. Every event goes first to a
 * ScaleGestureDetector, which scales the whole view between 1x and MAX_ZOOM. A gesture that ever
 * had two pointers is consumed here and never reaches the parent's tap handling. Tap listeners are
 * wrapped so they get the point measured from the drawn image's top-left corner, together with the
 * ratio of the drawn size to the intrinsic size.
 */
package com.sellalin.dlengjing.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The floor map: a route map view whose taps are reported relative to the image's top-left
 * corner, with the scale from image pixels to the view, so polygons in image pixels can be
 * scaled to match. Two fingers zoom the map (no tap is reported for them); resetScaleAnimation
 * zooms it back.
 */
public class ImgViewTouchMap extends ImgViewTouchRoad
{
	private static final float MAX_ZOOM = 4f;

	private final ScaleGestureDetector mScaleDetector;
	private boolean mPinched = false;

	public ImgViewTouchMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector)
					{
						// The pivot moves to the fingers only at 1x, because moving it while
						// zoomed would shift what is already on screen.
						if (getScaleX() == 1f)
						{
							setPivotX(detector.getFocusX());
							setPivotY(detector.getFocusY());
						}
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector)
					{
						// The new zoom is clamped to the range 1 to MAX_ZOOM; for example, 3.5 ×
						// 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes 1.
						float zoom = Math.max(1f, Math.min(MAX_ZOOM,
								getScaleX() * detector.getScaleFactor()));
						setScaleX(zoom);
						setScaleY(zoom);
						return true;
					}
				});
	}

	public ImgViewTouchMap(Context context)
	{
		this(context, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// Each gesture starts unpinched and stays pinched until the next down, so lifting the
			// fingers one by one cannot end as a tap.
			mPinched = false;
		}
		if (event.getPointerCount() > 1)
		{
			mPinched = true;
		}
		return mPinched || super.onTouchEvent(event);
	}

	@Override
	public void setOnClickPointListener(final OnClickPointListener onClickPointListener)
	{
		if (onClickPointListener == null)
		{
			super.setOnClickPointListener(null);
			return;
		}
		super.setOnClickPointListener(new OnClickPointListener() {
			public void onClickPoint(PointF pointF, float x, float y)
			{
				Drawable drawable = getDrawable();
				if (drawable == null || drawable.getIntrinsicWidth() <= 0
						|| drawable.getIntrinsicHeight() <= 0)
				{
					return;
				}
				// Where the image is drawn inside the view, whatever the scale type.
				RectF shown = new RectF(drawable.getBounds());
				getImageMatrix().mapRect(shown);
				// The image matrix places the drawable inside the content area, so the padding is
				// added before comparing it with the tap point.
				shown.offset(getPaddingLeft(), getPaddingTop());
				// For example, a 1000 px wide image drawn 500 px wide from left 20 turns a tap at
				// x 270 into 250 with a scale of 0.5, so the image point 500 scaled by 0.5 also
				// lands at 250.
				onClickPointListener.onClickPoint(new PointF(pointF.x - shown.left,
						pointF.y - shown.top),
						shown.width() / drawable.getIntrinsicWidth(),
						shown.height() / drawable.getIntrinsicHeight());
			}
		});
	}

	public void resetScaleAnimation()
	{
		animate().scaleX(1f).scaleY(1f);
	}
}
