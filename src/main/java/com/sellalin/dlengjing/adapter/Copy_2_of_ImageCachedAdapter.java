/*
 * Shows one image per row from an array of full file paths, with a MemoryCache keyed by path in
 * front of ImageCacheManager's loader. Without paths, each row shows one of three bundled
 * drawables. getView checks the cache, loads and stores on a miss, then tags the row view with its
 * path. dispose clears the cache, sets it to null and recycles any bitmaps in imageBmps, so
 * getView with file paths must not be called afterward.
 */
package com.sellalin.dlengjing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MemoryCache;

import java.util.Map;
import java.util.WeakHashMap;

public class Copy_2_of_ImageCachedAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MemoryCache mCache;
    /**
     * A WeakHashMap drops an entry once its ImageView key is no longer strongly reachable
     * elsewhere.
     */
    private Map<ImageView, Bitmap> imageBmps = new WeakHashMap<ImageView, Bitmap>();
    private static final int [] ids = {R.drawable.img1, R.drawable.img2, R.drawable.img3};
    private String [] mFileNames;

    public Copy_2_of_ImageCachedAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCache = new MemoryCache();
    }

    public Copy_2_of_ImageCachedAdapter(Context context, String [] fullPathFileNames) {
        this(context);
        mFileNames = fullPathFileNames;
    }// end Copy_2_of_ImageCachedAdapter(Context, String[])

    public void dispose() {
        if (mCache != null) {
            mCache.clear();
            mCache = null;
        }// end if

        for (Bitmap bmp : imageBmps.values()) {
            // Null entries and bitmaps already recycled are skipped, so calling recycle twice on
            // one bitmap is avoided.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }// end if
        }// end for
    }// end dispose

    public int getCount() {
        // Uses the number of paths when given; otherwise the three bundled drawables.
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

        Log.d("Adapter-ImageView", "--> currImgId: " + (mFileNames != null ? mFileNames[position] : ids[position]));
        if (reusedView) {
            // On a recycled row the tag is the path stored at the end of its previous bind; here
            // it is only logged.
            String imgUri = (String) viewItem.getTag();
            Log.d("Adapter-ImageView", "--> reusedImgId: " + imgUri);
        }// end if

        if (mFileNames != null) {
            // The cache key is the full path, so two positions with the same path share one cached
            // bitmap.
            Bitmap img = mCache.get(mFileNames[position]);  // get bitmap from MEM cache

            Log.d("Adpter item: " , mFileNames[position]);
            if (img == null) {  // if not found in MEM cache, take image from SDCARD.
                Log.d("Adapter", "--> get item's bitmap from SDCARD");
                img = ImageCacheManager.loadFullPathImage(mFileNames[position]);
                // On a miss the image is loaded and stored under its path, so the next bind of
                // that path is served from memory.
                mCache.put(mFileNames[position], img); // cache the new bitmap.
            }else{
                Log.d("Adapter", "--> get item's bitmap from MEM Cache");
            }// end if
            
            if (img != null) {
                imageView.setImageBitmap(img);
            }else{
                // A file that fails to load shows the first bundled drawable.
                imageView.setImageResource(ids[0]);
            }// end if
            viewItem.setTag(mFileNames[position]);
        } else{
            // Position indexes ids directly; this stays in range because getCount returns
            // ids.length in this case.
            imageView.setImageResource(ids[position]);
        }// end if

        return viewItem;
    }// end getView(int, View, ViewGroup)
}
