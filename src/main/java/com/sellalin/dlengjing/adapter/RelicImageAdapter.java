/*
 * Supplies image cells for an adapter view. With an array of full file paths, each cell is filled
 * by ImageLoader; otherwise the three bundled drawables are shown. getCount makes the same choice,
 * so a position always indexes the array in use.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.sellalin.dlengjing.R;

public class RelicImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mFileNames;
	// default image sources
	private final static int[] ids = {
			R.drawable.img1, R.drawable.img2, R.drawable.img3
	};
	
	
	private ImageLoader imageLoader; 
	
	/**
	 * Empties the loader's cache and drops the loader. Once the loader is null, further calls do
	 * nothing.
	 */
	public void clearCache() {
		if (imageLoader != null)
		{
			imageLoader.clearCache();
			imageLoader = null;
		}
    }
	
	public RelicImageAdapter(Context context) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);
	}
	
	/**
	 * The one-argument constructor leaves mFileNames null, which selects the bundled drawables.
	 */
	public RelicImageAdapter(Context context, String[] fullPathFileNames) {
		this(context);
		mFileNames = fullPathFileNames;
	}
	
	
	@Override
	public int getCount() {
		return mFileNames != null ? mFileNames.length : ids.length;
	}

	/**
	 * Returns the position itself, not a file name.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("ImageCachedAdapter", "getView " + position + " " + convertView);
		
		// A recycled view is reused as it is, and imgView is looked up again on each call because
		// no holder is kept.
		View viewItem = convertView;
		if (viewItem == null) {
			viewItem = mInflater.inflate(R.layout.image_item_overlay, null);
		}
		// get the image view inside the item
		ImageView imageView = (ImageView) viewItem.findViewById(R.id.imgView);
		
		if (mFileNames != null) {
			imageLoader.DisplayImage(mFileNames[position], imageView);
		} else {
			// The fallback sets the view's background rather than its image content.
			imageView.setBackgroundResource(ids[position]);
		}
		
		return viewItem;
	}

}
