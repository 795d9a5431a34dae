/*
 * Shows classification items as rows: an image loaded by ImageLoaderNormal from each item's URL, a
 * shortened introduction and a title. Row views are reused through a holder kept in the view tag.
 * clear empties the item list and the image cache.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.ImageLoaderNormal;
import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.RelicClassificationItem;

import java.util.List;

public class RelicShowListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private List<RelicClassificationItem> mItems;

	private ImageLoader imageLoader;
	
	public RelicShowListAdapter(Context c, List<RelicClassificationItem> items) {
		mContext = c;
		mInflator = LayoutInflater.from(mContext);
		mItems = items;
		imageLoader = new ImageLoaderNormal(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.storage_list_item_layout, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.img_classification);
			holder.mainTextView = (TextView) convertView.findViewById(R.id.tv_introduction_text);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_classification_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The scale type is set on every bind, so a recycled row looks the same whatever it showed
		// before.
		holder.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageLoader.DisplayImage(mItems.get(position).mFileUrl, holder.imgView);
		
		// Texts longer than 11 characters are cut to their first 9 plus "...". A 15-character text
		// becomes 12 characters, while an 11-character text is shown whole.
		String introTxt = mItems.get(position).mIntroductionText;
		if (introTxt.length() > 11)
			introTxt = introTxt.substring(0, 9) + "...";
		holder.mainTextView.setText(introTxt);
		
		holder.titleView.setText(mItems.get(position).mTitle);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imgView;
		TextView mainTextView;
		TextView titleView;
	}
	
	/**
	 * Clears the list passed to the constructor in place, so the caller's list is emptied too,
	 * then drops the reference and clears the loader's cache.
	 */
	public void clear()
	{
		if (mItems != null)
		{
			mItems.clear();
			mItems = null;
		}
		
		imageLoader.clearCache();
		
	}
	
}
