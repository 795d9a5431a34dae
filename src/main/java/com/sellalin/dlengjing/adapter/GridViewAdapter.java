/*
 * Fills grid cells with images for an array of picture file paths, and the cell count is that
 * array's length. Each cell's ImageView is found once and kept in a Holder stored as the cell
 * view's tag. If bitmaps were supplied through setThumbnailBmps, cell i shows bitmap i; otherwise
 * the image is read from its path through a file Uri. setNames swaps the names array and asks the
 * grid to redraw.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.dlengjing.R;

import java.io.File;

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private String [] mPicNames;
    private String [] names;
    private int type;
    
    private boolean mFixedSizeImg = false;  // whether use the fixed-size image
    /**
     * When set, this array needs at least as many entries as mPicNames, since getView indexes both
     * by the same position.
     */
    private Bitmap [] mMiniBmps = null;

    public GridViewAdapter(Context c, int type, String [] picNames, String [] names) {
        super();
        this.type = type;
        mPicNames = picNames;
        this.names = names;

        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }// end GridViewAdapter constructor
    
    public void setFixedSizeImage(boolean value) {
        mFixedSizeImg = value;
    }// end setFixedSizeImage

    public void setThumbnailBmps(Bitmap [] bmps) {
        mMiniBmps = bmps;
    }// end setThumbnailBmps

    @Override
    public int getCount() {
        // mPicNames must be non-null, or counting fails.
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

    public void setNames(String [] names) {
        this.names = names;
        // notifyDataSetChanged makes the attached grid rebind its cells through getView.
        this.notifyDataSetChanged();
    }// end setNames(String)

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
             convertView = mInflater.inflate(R.layout.gridview_ele, null);
             holder = new Holder();
             holder.icon = (ImageView) convertView.findViewById(R.id.gridview_ele_img);
             convertView.setTag(holder);
        } else {
             holder = (Holder) convertView.getTag();
        }// end if
        
        if (mMiniBmps == null) {
            // With no thumbnails, the file is read from its path on every bind of this cell, with
            // no caching.
            holder.icon.setImageURI(Uri.fromFile(new File(mPicNames[position])));
        }else{
            holder.icon.setImageBitmap(mMiniBmps[position]);
        }// end if

        return convertView;
    }// end getView(int, View, ViewGroup)
    
    class Holder {
        ImageView icon;
        TextView text;
    }// end Holder
}
