/*
 * Binds event records to rows showing a thumbnail, summary, time and address, reusing rows through
 * a holder kept in the view tag. Thumbnails are built from each item's image file path on the
 * calling thread during binding. They are kept in a memory cache keyed by that path, so a row
 * scrolled back into view reuses the bitmap instead of decoding the file again. setNewItems swaps
 * the backing list.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.EventListItemData;
import com.sellalin.dlengjing.utils.MemoryCache;
import com.sellalin.dlengjing.utils.ThumbnailUtils;

import java.util.List;

public class MuseumEventNewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private List<EventListItemData> mEventItems;
	private MemoryCache mCache;
	

	public MuseumEventNewAdapter(Context c, List<EventListItemData> items) {
		mContext = c;
		mInflator = LayoutInflater.from(mContext);
		mEventItems = items;
		mCache = new MemoryCache();
	}
	
	/**
	 * Only swaps the reference, and getCount and getView read the new list from their next call
	 * on. This method does not notify observers itself.
	 */
	public void setNewItems(List<EventListItemData> newItems)
	{
		mEventItems = newItems;
	}
	
	public List<EventListItemData> getNewItems()
	{
		return mEventItems;
	}

	@Override
	public int getCount() {
		return mEventItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.event_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img_event_item);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.event_title);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.text_time);
			holder.addrTextView = (TextView) convertView.findViewById(R.id.text_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title view is filled from the item's summary field, not its title.
		EventListItemData item = mEventItems.get(position);
		holder.titleTextView.setText(item.summary);
		holder.timeTextView.setText(item.time);
		holder.addrTextView.setText(item.addr);
		// On a cache miss a micro-kind thumbnail is decoded from the full file path, and the
		// result, null included, is stored under the same path key.
		Bitmap bmp;
		if ((bmp = mCache.get(item.imgFileFullName)) == null) {
			bmp = ThumbnailUtils.createImageThumbnail(item.imgFileFullName, ThumbnailUtils.MICRO_KIND);			
			mCache.put(item.imgFileFullName, bmp);
		}
		// A null bitmap means no thumbnail could be made, so the row falls back to the
		// placeholder. Setting either image also overwrites whatever a recycled row was showing.
		if (bmp != null) {
			holder.image.setImageBitmap(bmp);
		} else {
			holder.image.setImageResource(R.drawable.unknown_cover);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView titleTextView;
		TextView timeTextView;
		TextView addrTextView;
	}

}
