/*
 * Shows one watermarked image per row. getView loads the file at the row's position when file
 * paths were given, stamps on the watermark decoded once in the constructor, and keeps the result
 * in a map keyed by position so later binds of that position reuse it. Without file paths, rows
 * fall back to bundled drawables. cleanup recycles every stored bitmap and sets the map to null,
 * so no getView call may follow it.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class CopyOfRelicImageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Bitmap mWatermark;
    /**
     * Keyed by row position, not by view; entries stay until cleanup, so memory grows with each
     * distinct position shown.
     */
    private Map<Integer, Bitmap> mImgBmps = new HashMap<Integer, Bitmap>();

    private static final int [] ids = {R.drawable.img1, R.drawable.img2, R.drawable.img3};
    private String [] mFileNames;

    public CopyOfRelicImageAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        // Decoded once and shared by every row as the overlay passed to ImageUtil.
        mWatermark = BitmapFactory.decodeResource(res, R.drawable.watermark);
    }

    public CopyOfRelicImageAdapter(Context context, String [] fullPathFileNames) {
        this(context);
        mFileNames = fullPathFileNames;
    }// end CopyOfRelicImageAdapter(Context, String[])

    public void cleanup() {
        /* release all cached Bitmaps */
        for (Bitmap bmp : mImgBmps.values()) {
            if (bmp != null) {
                bmp.recycle();
            }// end if
        }// end for
        mImgBmps = null;
    }// end cleanup

    public int getCount() {
        // Uses the number of file paths when given; otherwise the length of the three-entry
        // drawable array.
        return (mFileNames != null ? mFileNames.length : ids.length);
    }// end getCount()

    public Object getItem(int position) {
        return position;
    }// end getItem(int)

    public long getItemId(int position) {
        return position;
    }// end getItemId(int)

    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i("ImageCachedAdapter", "getView " + position + " " + convertView);

        boolean reusedView = false;
        View viewItem = convertView;

        if (convertView == null) {
            viewItem = mInflater.inflate(R.layout.image_item, null);
        }else{
            reusedView = true;
        }// end if

        ImageView imageView = (ImageView) viewItem.findViewById(R.id.imgView);

        /* 下面的代码是为了删除重用的View所引用的原有位图，如果不删除会导致OOM，
           因为位图内存是无法通过GC回收的！ */
        Log.d("Adapter-ImageView", "--> currImgId: " + (mFileNames != null ? mFileNames[position] : ids[position]));
        // On a recycled row the old drawable's callback is cleared and the image emptied before
        // rebinding. The bitmap itself is not recycled, because the map still holds it for its
        // position.
        if (reusedView) {
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
                Log.d("Adapter-ImageView", "drawable callback on itself reset");
            }// end if
            imageView.setImageBitmap(null);
        }// end if

        // Position 2 bound twice is loaded and watermarked once. A null stored for a failed load
        // reads as a miss, so that position is retried on each bind.
        Bitmap img = mImgBmps.get(position); // get bitmap from local cache

        if (img == null) {
            Log.d("RelicImageAdapter", "gen new bitmap with watermark");
            // img is null here when there are no file paths; that null is passed on to the
            // watermark step as is.
            img = (mFileNames != null ? ImageCacheManager.loadFullPathImage(mFileNames[position]) : null);
            img = ImageUtil.genNewBmpWithWatermark(img, mWatermark);  // add watermark
            mImgBmps.put(position, img); // cache the new bitmap.
        }else{
            Log.d("RelicImageAdapter", "fetch bitmap from local cache");
        }// end if

        if (img != null) {
            imageView.setImageBitmap(img);
        }else{
            // ids[0] stands in when loading or watermarking gives null; without file names each row
            // shows its bundled drawable, matching the fallback in getCount.
            imageView.setImageResource(mFileNames != null ? ids[0] : ids[position]);
        }// end if

        return viewItem;
    }// end getView(int, View, ViewGroup)
}
