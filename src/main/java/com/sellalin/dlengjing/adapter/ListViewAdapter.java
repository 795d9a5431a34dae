/*
 * Binds RelicListAdapterItem entries to list rows showing a name, an introduction and an image.
 * The image's path and the row's ImageView are handed to a lazylist ImageLoader. Recycled rows are
 * refilled in place, and clean releases the loader cache and the items.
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
import com.sellalin.dlengjing.data.RelicListAdapterItem;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private List<RelicListAdapterItem> mItems;
	
    private Context mContext;
    private LayoutInflater mInflator;
	/**
	 * Each adapter creates its own ImageLoaderNormal; clean clears its cache.
	 */
	private ImageLoader imageLoader;
    
    public ListViewAdapter(Context context, List<RelicListAdapterItem> items) {
    	super();
        mContext = context;
        mItems = items;
        
        mInflator = LayoutInflater.from(mContext);
    	imageLoader = new ImageLoaderNormal(mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the boxed position, not the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        if(convertView == null) {
               convertView = mInflator.inflate(R.layout.relic_general_list_item, null);
        }
        ((TextView)convertView.findViewById(R.id.textview_title)).setText(mItems.get(position).mImgName);
        ((TextView)convertView.findViewById(R.id.textview_intro)).setText(mItems.get(position).mImgIntro);
        
        ImageView imageView = (ImageView)convertView.findViewById(R.id.img_relic);
        String fullPathImg = mItems.get(position).mImgFullPath;
        imageLoader.DisplayImage(fullPathImg, imageView);
        
        return convertView;
    }
    
    /**
     * clean clears the caller's list, which the constructor stores by reference, and then drops
     * it. getCount and getView both read mItems, so no rows may be requested after this.
     */
    public void clean() {
    	imageLoader.clearCache();
    	if (mItems != null) {
    		mItems.clear();
    		mItems = null;
    	}
    }
}
