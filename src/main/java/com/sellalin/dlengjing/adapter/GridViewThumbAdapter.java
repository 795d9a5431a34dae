package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.ImageThumbLoader;
import com.sellalin.dlengjing.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Grid adapter whose count follows picNames; every cell gets the same bundled asset image.
 */
public class GridViewThumbAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private String [] mPicNames;
    private String [] names;
    private int type;
    
    private boolean mFixedSizeImg = false;  // whether use the fixed-size image
    private Bitmap [] mMiniBmps = null;
	private ImageLoader imageLoader;

    public GridViewThumbAdapter(Context c, int type, String [] picNames, String [] names) {
        super();
        this.type = type;
        mPicNames = picNames;
        this.names = names;

        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    	// clear() empties this loader's cache.
    	imageLoader = new ImageThumbLoader(mContext);
    }// end GridViewThumbAdapter constructor
    
    public void clear() {
    	imageLoader.clearCache();
    }// end clear()

    public void setFixedSizeImage(boolean value) {
        mFixedSizeImg = value;
    }// end setFixedSizeImage

    public void setThumbnailBmps(Bitmap [] bmps) {
        mMiniBmps = bmps;
    }// end setThumbnailBmps

    @Override
    public int getCount() {
        return mPicNames.length;
    }// end getCount()

    @Override
    public Object getItem(int position) {
        return position;
    }// end getItem(int)

    @Override
    public long getItemId(int position) {
        return position;
    }// end getItemId(int)

    /**
     * Replaces the names and asks attached views to redraw.
     */
    public void setNames(String [] names) {
        this.names = names;
        this.notifyDataSetChanged();
    }// end setNames(String)

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // The ImageView and TextView are looked up once per inflated cell and kept in the tag for
        // reuse.
        if (convertView == null) {
             convertView = mInflater.inflate(R.layout.gridview_ele, null);
             holder = new Holder();
             holder.icon = (ImageView) convertView.findViewById(R.id.gridview_ele_img);
             holder.text = (TextView) convertView.findViewById(R.id.gridview_ele_tx);
             convertView.setTag(holder);
        } else {
             holder = (Holder) convertView.getTag();
        }// end if
     
        // The asset is opened, decoded and closed again on every call. If opening fails, the
        // exception is printed and is stays null.
        InputStream is = null;
		try {
			is = mContext.getAssets().open("send_img.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        holder.icon.setImageBitmap(bm);
    	// names is read by position, so it needs at least as many entries as picNames.
    	holder.text.setText(names[position]);

        return convertView;
    }// end getView(int, View, ViewGroup)
    
    class Holder {
        ImageView icon;
        TextView text;
    }// end Holder
}
