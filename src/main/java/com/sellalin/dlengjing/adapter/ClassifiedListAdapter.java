/*
 * Binds a list of RelicClassificationItem entries to list rows, one row per entry. Each row shows
 * the entry's title, a shortened introduction and its floor text. getView inflates a row only when
 * no recycled view is passed and refills recycled rows in place.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.RelicClassificationItem;

import java.util.List;

public class ClassifiedListAdapter extends BaseAdapter {

	private List<RelicClassificationItem> mItems;
	
    private Context mContext;
    private LayoutInflater mInflator;

    public ClassifiedListAdapter(Context context, List<RelicClassificationItem> items) {
    	super();
        mContext = context;
        mInflator = LayoutInflater.from(mContext);
        mItems = items;       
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
        // The id is just the position, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {    	
        // Without a recycled view a new row is inflated; its TextViews are looked up again on
        // every call, since no holder is kept.
        if(convertView == null) {
               convertView = mInflator.inflate(R.layout.classified_list_item_layout, null);
        }
        TextView txt = (TextView)convertView.findViewById(R.id.tv_content_text);
        txt.setText(mItems.get(position).mTitle);

        String introTxt = mItems.get(position).mIntroductionText;
        // Introductions longer than 11 characters keep their first 9 characters and gain "...". A
        // 15-character text becomes 12 characters, while one of exactly 11 characters is shown
        // whole.
        if (introTxt.length() > 11) {
        	introTxt = introTxt.substring(0,9);
        	introTxt += "...";
        }
        ((TextView)convertView.findViewById(R.id.tv_introduction_text)).setText(introTxt);

        ((TextView)convertView.findViewById(R.id.tv_floor)).setText(mItems.get(position).mFloorAddr);
        
        return convertView;
    }
}
