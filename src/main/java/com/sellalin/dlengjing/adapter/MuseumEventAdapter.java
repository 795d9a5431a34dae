/*
 * Binds a list of event records to rows with three text fields (title, summary, date), reusing row
 * views through a holder kept in the view tag. The list is kept by reference, so changes the
 * caller makes to it show once the list view refreshes.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.EventListItemData;

import java.util.List;

public class MuseumEventAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private List<EventListItemData> mEventItems;

	public MuseumEventAdapter(Context c, List<EventListItemData> items) {
		mContext = c;
		mInflator = LayoutInflater.from(mContext);
		mEventItems = items;
	}

	@Override
	public int getCount() {
		return mEventItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventItems.get(position);
	}

	/**
	 * The row id is just the position, so ids shift when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated only when no recycled view is handed over. The three lookups then run once
	 * and are cached in the holder, so scrolling re-binds text without repeated findViewById
	 * calls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.event_list_item_layout, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.event_img);
			holder.mainTextView = (TextView) convertView.findViewById(R.id.summary_text);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleTextView.setText(mEventItems.get(position).title);
		holder.mainTextView.setText(mEventItems.get(position).summary);
		holder.dateTextView.setText(mEventItems.get(position).date);

		return convertView;
	}
	
	/**
	 * Caches a row's three text views and stays in that row's tag for as long as the row lives.
	 */
	class ViewHolder {
		TextView titleTextView;
		TextView mainTextView;
		TextView dateTextView;
	}

}
