/*
 * Draws a month picker: a header row with the year between left and right arrow bitmaps, above a
 * 4-by-3 grid of month cells with the selected cell on a nine-patch background. onSizeChanged
 * derives column width and header height from the view size, and onDraw lays out everything from
 * those two values, building the arrow hit rects on its first pass at each size. A touch-down in
 * the grid selects a month at once, while a touch-down on an arrow only marks it pressed; the year
 * steps only if the matching touch-up lands inside the same arrow. Month and year changes are
 * reported through DateChangedListener.
 */
package com.sellalin.dlengjing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sellalin.dlengjing.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarCtrl extends View {
	private static final String TAG = "CalendarCtrl";
	private DateChangedListener mListener;
	Context mContext;
	
	private int mSelTextColor = Color.WHITE;
	private int mNormalColor = Color.BLACK;
	
	/**
	 * Height is split into 15 blocks; the header takes 3 and the three month rows share the other
	 * 12.
	 */
	private int mHeightBlock = 5 * 3;
	private int mWidthBlock = 4;
	private int mCellWidth;
	private int mHeadRowHeight;
	/**
	 * A month row is the header height divided by this rate, so each row gets four blocks against
	 * the header's three.
	 */
	private float mHeadHeightRate = 0.75f;
	private int mTextSize = 22;
	private int mHeadSize = 24;
	
	private int mSelX;
	private int mSelY;
	private Bitmap mBkg;
	private Rect mRect;
	
	private Paint mTextPaint;
	private Paint mBoardPaint;
	
	private NinePatchDrawable mCellBkgDrawable;
	private final Rect mSelRect = new Rect();
	
	private Bitmap mLeftArrow;
	private Bitmap mRightArrow;
	private Rect mLeftArrowRect;
	private Rect mRightArrowRect;
	private String mCurrYear = "";
	/**
	 * -1 means no arrow is held.
	 */
	private int mPressedStatu = -1; // 0 left,1 right
	
	private String[] month = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
	
	public CalendarCtrl(Context context) {
        super(context);
        mContext = context;
    	initComponents();
    }
    public CalendarCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    	initComponents();
    }
    
    public void setDateChangedListener(DateChangedListener listener) {
    	this.mListener = listener;
    }
    
    /**
     * Preselects the current month: Calendar.MONTH is zero-based, so September (8) gives row 8 / 4
     * = 2, column 8 % 4 = 0.
     */
    private void initComponents() {
    	mTextPaint = new Paint();
    	mTextPaint.setAntiAlias(true);
    	mBoardPaint = new Paint();
    	mBoardPaint.setStyle(Style.STROKE);
    	mBoardPaint.setColor(Color.WHITE);
    	mBoardPaint.setAntiAlias(true);
    	mBkg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.android_logo);
    	mRect = new Rect();
    	
    	Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_menu_item_pressed);
    	// The nine-patch chunk lets the selection background stretch to any cell size.
    	mCellBkgDrawable = new NinePatchDrawable(bmp, bmp.getNinePatchChunk(), null, "");
    	
    	mLeftArrow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.left_arrow);
    	mRightArrow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.right_arrow);
    	mCurrYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		int currMonth = Calendar.getInstance().get(Calendar.MONTH);
		mSelY = currMonth / mWidthBlock;
		mSelX = currMonth % mWidthBlock;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Example: a 480 by 450 view gives 120-pixel columns and a header of 450 / 15 * 3 = 90;
    	// rows are then 90 / 0.75 = 120 high, and 90 + 3 * 120 fills the 450.
    	mCellWidth = w / mWidthBlock;
    	mHeadRowHeight = h / mHeightBlock * 3;
    	mLeftArrowRect = mRightArrowRect = null; // onDraw builds them again for the new size
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Consuming down and up keeps the rest of the gesture coming to this view; other actions
    	// go to the View default.
    	boolean ret = true;
    	int action = event.getAction();
    	switch(action & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_DOWN:
    		onActionDown(event);
    		break;
    	case MotionEvent.ACTION_UP:
    		onActionUp(event);
    		break;
    	default:
    		ret = super.onTouchEvent(event);
    		break;
    	}
    	return ret;
    }
    /**
     * Any up that is not inside the arrow pressed on down, including sliding off it, only clears
     * the highlight.
     */
    private void onActionUp(MotionEvent event) {
    	if (mPressedStatu == 0 && mLeftArrowRect.contains((int) event.getX(), (int) event.getY())) {
    		int year = Integer.parseInt(mCurrYear);
    		--year;
    		mCurrYear = String.valueOf(year);
    		mPressedStatu = -1;
    		invalidate();
    		if (mListener != null) {
    			mListener.onDateChanged(mCurrYear, String.valueOf(getSelectedMonth()));
    		}
    	} else if (mPressedStatu == 1 && mRightArrowRect.contains((int) event.getX(), (int) event.getY())) {
    		int year = Integer.parseInt(mCurrYear);
    		++year;
    		mCurrYear = String.valueOf(year);
    		mPressedStatu = -1;
    		invalidate();
    		if (mListener != null) {
    			mListener.onDateChanged(mCurrYear, String.valueOf(getSelectedMonth()));
    		}
    	} else {
    		mPressedStatu = -1;
        	invalidate();
    	}
    }
    
    private void onActionDown(MotionEvent event) {
    	// Header taps only matter when they hit an arrow rect.
    	if (event.getY() > mHeadRowHeight) {
    		// With 120-pixel cells and a 90-pixel header, a tap at (250, 300) gives column 2 and
    		// row (300 - 90) / 120 = 1, which is July.
    		select((int) event.getX() / mCellWidth, (int) (event.getY() - mHeadRowHeight) / (int) (mHeadRowHeight / mHeadHeightRate));
    	} else {
    		if (mLeftArrowRect.contains((int) event.getX(), (int) event.getY())) {
        		mPressedStatu = 0;
        		invalidate();
        	} else if (mRightArrowRect.contains((int) event.getX(), (int) event.getY())){
        		mPressedStatu = 1;
        		invalidate();
        	}
    	}
    }
    
    /**
     * Clamping keeps taps on the right or bottom edge inside the grid; tapping the already
     * selected cell neither redraws nor notifies.
     */
    private void select(int x, int y) {
    	int selX = Math.min(Math.max(x, 0), 3);
    	int selY = Math.min(Math.max(y, 0), 2);
    	
    	if (selX != mSelX || selY != mSelY) {
    		mSelX = selX;
    		mSelY = selY;
    		Log.d(TAG, "selX, selY -> " + mSelX + "," + mSelY);
    		mSelRect.set(mSelX * mCellWidth, mHeadRowHeight + (int) (mHeadRowHeight / mHeadHeightRate) * mSelY, mSelX * mCellWidth + mCellWidth, mHeadRowHeight + (int) (mHeadRowHeight / mHeadHeightRate) * (mSelY + 1));
    		invalidate();
    		if (mListener != null) {
    			mListener.onDateChanged(mCurrYear, String.valueOf(getSelectedMonth()));
    		}
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	mRect.top = 0;
    	mRect.left = 0;
    	mRect.right = getWidth();
    	mRect.bottom = getHeight();
    	mBoardPaint.setStyle(Style.STROKE);
    	mBoardPaint.setColor(Color.WHITE);
    	canvas.drawRect(mRect, mBoardPaint);

		// Before the first onSizeChanged both sizes are zero, so only the border is drawn.
		if (mCellWidth == 0 || mHeadRowHeight == 0)
			return;

		int startY = mHeadRowHeight;
		int startX = mCellWidth;
		int cellHeight = (int) (mHeadRowHeight / mHeadHeightRate);
		int currY;
		int currX;
		// Each pass draws the top line of row i and the right edge of column i; with the border
		// this closes the 4-by-3 grid.
		for (int i = 0; i < 3; i++) {
			currY = startY + i * cellHeight;
			currX = startX + mCellWidth * i;
			canvas.drawLine(0, currY, getWidth(), currY, mBoardPaint);
			canvas.drawLine(currX, startY, currX, getHeight(), mBoardPaint);
		}

		canvas.save();

		mTextPaint.setStyle(Style.FILL);
    	mTextPaint.setTextSize(mTextSize);
    	mTextPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
    	float x = mCellWidth / 2;
		// Ascent is negative, so subtracting the mean of ascent and descent lowers the baseline by
		// half the text height, centring it in the cell; these metrics, taken at mTextSize, also
		// place the larger year text.
		float y = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
		mTextPaint.setTextSize(mHeadSize);
		mTextPaint.setColor(mSelTextColor);
		canvas.drawText(mCurrYear, mCellWidth * mWidthBlock / 2, mHeadRowHeight / 2 - (fm.ascent + fm.descent) / 2, mTextPaint);
		// draw arrow
		canvas.drawBitmap(mLeftArrow, mCellWidth - mLeftArrow.getWidth(), mHeadRowHeight / 2 - mLeftArrow.getHeight() / 2, null);
		// The left arrow ends at the first column's right edge and the right arrow starts at half
		// the width plus one column, framing the centred year.
		canvas.drawBitmap(mRightArrow, getWidth() / 2 + mCellWidth, mHeadRowHeight / 2 - mRightArrow.getHeight() / 2, null);
		// calculate rect of arrow
		if (mLeftArrowRect == null && mCellWidth > 0) {
			// Hit rects are built once per size and span the whole header height, so taps above or
			// below an arrow bitmap still count.
			mLeftArrowRect = new Rect(mCellWidth - mLeftArrow.getWidth(), 0, mCellWidth, mHeadRowHeight);
		}
		if (mRightArrowRect == null && mCellWidth > 0) {
			mRightArrowRect = new Rect(getWidth() / 2 + mCellWidth, 0, getWidth() / 2 + mCellWidth + mRightArrow.getWidth(), mHeadRowHeight);
		}
		// draw pressed statu
		if (mPressedStatu == 0) {
			mTextPaint.setStyle(Style.FILL_AND_STROKE);
	    	mTextPaint.setColor(Color.RED);
			canvas.drawRect(mLeftArrowRect, mTextPaint);
		} else if (mPressedStatu == 1) {
			mTextPaint.setStyle(Style.FILL_AND_STROKE);
	    	mTextPaint.setColor(Color.RED);
			canvas.drawRect(mRightArrowRect, mTextPaint);
		} else {
			mTextPaint.setStyle(Style.FILL);
		}
		mTextPaint.setTextSize(mTextSize);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				if (i == mSelY && mSelX == j) {
					// Inset by an eighth of the cell width per side and a quarter of the header
					// height top and bottom: 15 and 22 pixels for 120-pixel cells and a 90-pixel
					// header.
					mCellBkgDrawable.setBounds(mCellWidth * j + mCellWidth / 8, 
							mHeadRowHeight + cellHeight * i + mHeadRowHeight / 4, 
							mCellWidth * j + mCellWidth * 7 / 8, 
							mHeadRowHeight + (i + 1) * cellHeight - mHeadRowHeight / 4);
					mCellBkgDrawable.draw(canvas);
					mTextPaint.setColor(mSelTextColor);
					canvas.drawText(getTextByRowCol(i, j), mCellWidth * j + x, mHeadRowHeight + cellHeight * i + y, mTextPaint);
					
				} else {
					mTextPaint.setColor(mNormalColor);
					canvas.drawText(getTextByRowCol(i, j), mCellWidth * j + x, mHeadRowHeight + cellHeight * i + y, mTextPaint);
				}
			}
		}
		canvas.restore();
    }
    
    /**
     * 返回选择的月份，表示1到12月的数字
     */
    private int getSelectedMonth() {
    	// Example: row 2, column 3 gives 2 * 4 + 3 + 1 = 12.
    	return mSelY * 4 + mSelX + 1;
    }
    
    /**
     * The locale is read on each call: country CN gets the month number plus the month_filed
     * string, any other country the array abbreviation.
     */
    private String getTextByRowCol(int i, int j) {
    	Locale locale = getResources().getConfiguration().locale;
    	String country = locale.getCountry();   
    	if (country.equalsIgnoreCase("CN")) {
    		return (i * 4 + j + 1)
    				+ getContext().getString(R.string.month_filed);
    	} else {
    		return month[i * 4 + j];
    	}
    	
    }
    
    /**
     * Fired after a month change and after each year step, with year and 1-based month as decimal
     * strings.
     */
    public interface DateChangedListener {
    	public void onDateChanged(String year, String month);
    }
}
