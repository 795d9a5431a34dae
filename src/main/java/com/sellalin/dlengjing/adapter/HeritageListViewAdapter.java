/*
 * Binds HeritageListAdapterItem entries to list rows showing a name, an introduction and an image
 * loaded by path through a lazylist ImageLoader. A caller marks one position with setFlickerIndex;
 * the next getView for that position starts a fading alpha animation on the row and clears the
 * mark, so the flicker plays once per setFlickerIndex call. stopFlicker stops the animation on the
 * last row that flickered. clean empties the loader cache and the item list, after which the
 * adapter can't serve rows.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.ImageLoaderNormal;
import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.HeritageListAdapterItem;

import java.util.List;

public class HeritageListViewAdapter extends BaseAdapter {

	private List<HeritageListAdapterItem> mItems;
	
    private Context mContext;
    private LayoutInflater mInflator;
	private ImageLoader imageLoader;
	/**
	 * -1 means no row is marked.
	 */
	private int mFlickerIndex = -1;
	private View mAlphaAnimationView = null; // the list item view currently flickering
	
	public HeritageListViewAdapter(Context context, List<HeritageListAdapterItem> items) {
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
        
        if(mFlickerIndex!=-1 && position==mFlickerIndex) {
        	// Alpha goes from 0.1 to 1.0 over 1000 ms and repeats 3 more times, giving 4 runs in
        	// about 4 seconds.
        	AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            mAlphaAnimation.setDuration(1000);
            mAlphaAnimation.setRepeatCount(3);
            // The row view is kept so stopFlicker can clear it; since rows are recycled, it may by
            // then show another position.
            mAlphaAnimationView = convertView;
            mAlphaAnimationView.startAnimation(mAlphaAnimation);
            // The mark is reset so scrolling the same position back into view does not restart the
            // flicker.
            mFlickerIndex = -1;
        }
        
        return convertView;
    }
    
    public void setFlickerIndex(int flickerIndex) {
    	mFlickerIndex = flickerIndex;
    }
    
    public void stopFlicker() {
    	if(mAlphaAnimationView!=null) {
    		 mAlphaAnimationView.clearAnimation(); //停止当前动画
    	}
    }
    
    public void clean() {
    	imageLoader.clearCache();
    	if (mItems != null) {
    		// This empties the caller's list too, since the constructor stores the same list
    		// object.
    		mItems.clear();
    		mItems = null;
    	}
    }
}
