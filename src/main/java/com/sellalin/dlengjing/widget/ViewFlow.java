/*
 * Shows one adapter item at a time as the frame's only child, handing that child back to the
 * adapter as the view to reuse. setSelection wraps any index into range, a sideways swipe steps
 * one item forward or back, and a runnable on the main looper steps forward once per time span.
 * Until setAdapter gives a non-empty adapter, every selection change is ignored.
 */
package com.sellalin.dlengjing.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A horizontal flow over an adapter's views. The item at the selection fills the view; a sideways
 * swipe moves to the next or previous item, and the auto flow moves on one item every time span.
 * Positions wrap around the adapter's count.
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentPos;
	private long mTimeSpan = 3000;
	private float mDownX;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posts itself again after each step, so the flow keeps running until stopAutoFlow removes it.
	 * A new time span takes effect from the next post.
	 */
	private final Runnable mFlowRunnable = new Runnable() {
		public void run() {
			setSelection(mCurrentPos + 1);
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		setSelection(0);
	}

	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		// Java's remainder keeps the sign of the dividend. With count 5, position -1 stays -1 here
		// and the next step makes it 4, while position 7 becomes 2.
		position %= count;
		if (position < 0) {
			position += count;
		}
		// Only when the adapter returns a view other than the current child is the frame's content
		// replaced, so a reusing adapter keeps the same child.
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = mAdapter.getView(position, old, this);
		if (view != old) {
			removeAllViews();
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		mCurrentPos = position;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlow() {
		// Removing the pending step first means repeated starts never stack several steps per
		// span.
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	public void stopAutoFlow() {
		mHandler.removeCallbacks(mFlowRunnable);
	}

	/**
	 * Takes the gesture over from the item once the finger has moved sideways past the touch slop,
	 * so a tap still reaches the item.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent. The down X recorded
			// above is the swipe's start, because the down itself went to the child.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop) {
				// A negative dx is a swipe to the left, which moves to the next item. With a slop
				// of 8 px, a move of -20 px steps forward and one of 5 px does nothing.
				setSelection(dx < 0 ? mCurrentPos + 1 : mCurrentPos - 1);
			}
			break;
		}
		// Always claims the event, so the up arrives here even when the down landed where no child
		// took it.
		return true;
	}
}
