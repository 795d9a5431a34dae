/*
 * An ImageView that reports where a touch is released. On each up or pointer-up event it passes
 * the event coordinates as a PointF to an optional listener, along with the constants 1 and 1.
 */
package com.sellalin.dlengjing.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImgViewTouchRoad extends ImageView
{

	public interface OnClickPointListener
	{		
		void onClickPoint(PointF pointF, float x, float y);
	}

	private OnClickPointListener mOnClickPointListener = null;

	public ImgViewTouchRoad(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ImgViewTouchRoad(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ImgViewTouchRoad(Context context)
	{
		this(context, null);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bReturn = true;
		// A down event that begins on a screen edge returns false, so the view gets no further
		// events from that gesture. Every other event is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0)
		{
			bReturn = false;
		} else
		{
			// Masking removes the pointer index, so a second finger lifting matches
			// ACTION_POINTER_UP. getX and getY still report pointer 0, not necessarily the finger
			// that lifted.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (mOnClickPointListener != null)
				{
					mOnClickPointListener.onClickPoint(new PointF(event.getX(),
							event.getY()), 1, 1);
				}
				break;
			}
		}
		return bReturn;
	}

	public void setOnClickPointListener(OnClickPointListener onClickPointListener)
	{
		mOnClickPointListener = onClickPointListener;
	}
}
