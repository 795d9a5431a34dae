/*
 * Feeds a gallery from 13 bundled drawables that repeat without end. The huge count lets it scroll
 * far either way, and each position wraps onto the photo list, so item ids stay distinct while the
 * images repeat.
 */
package com.sellalin.dlengjing.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellalin.dlengjing.R;

/**
 * The home gallery's photos, endless: the count is huge and a position picks photo
 * position % 13. Every item view reports taps to the view click listener.
 */
public class ImageAdapter extends BaseAdapter {

	private static final int[] PHOTOS = { R.drawable.gallery_photo_1,
			R.drawable.gallery_photo_2, R.drawable.gallery_photo_3,
			R.drawable.gallery_photo_4, R.drawable.gallery_photo_5,
			R.drawable.gallery_photo_6, R.drawable.gallery_photo_7,
			R.drawable.gallery_photo_8, R.drawable.gallery_photo_9,
			R.drawable.gallery_photo_10, R.drawable.gallery_photo_11,
			R.drawable.gallery_photo_12, R.drawable.gallery_photo_13 };

	private Context mContext;
	private View.OnClickListener mViewClickListener;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	public void setViewClickListener(View.OnClickListener listener) {
		mViewClickListener = listener;
	}

	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// For example, position 27 gives 27 % 13 = 1, which is gallery_photo_2.
		return PHOTOS[position % PHOTOS.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused. A new one gets FIT_XY once, which stretches each photo to
		// the view's size without keeping its aspect ratio.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		imageView.setImageResource(PHOTOS[position % PHOTOS.length]);
		// The listener is read at bind time, so one set later reaches a view only when that view
		// is bound again.
		imageView.setOnClickListener(mViewClickListener);
		return imageView;
	}
}
