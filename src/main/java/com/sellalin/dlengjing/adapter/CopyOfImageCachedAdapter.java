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

/**
 * Image adapter that caches bitmaps in a MemoryCache keyed by full file path. It also remembers
 * which bitmap each ImageView shows, so that bitmap can be freed when the view is reused.
 */
public class CopyOfImageCachedAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MemoryCache mCache;
    /**
     * Weak keys: an entry goes away once nothing else refers to its ImageView. Until then the
     * bitmap value is held strongly.
     */
    private Map<ImageView, Bitmap> imageBmps = new WeakHashMap<ImageView, Bitmap>();
    private static final int [] ids = {R.drawable.img1, R.drawable.img2, R.drawable.img3};
    private String [] mFileNames;

    public CopyOfImageCachedAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCache = new MemoryCache();
    }

    public CopyOfImageCachedAdapter(Context context, String [] fullPathFileNames) {
        this(context);
        mFileNames = fullPathFileNames;
    }// end CopyOfImageCachedAdapter(Context, String[])

    /**
     * Empties and drops the cache, then recycles every bitmap still tracked, skipping any already
     * recycled. mCache is null afterwards, so getView must not run after this.
     */
    public void dispose() {
        if (mCache != null) {
            mCache.clear();
            mCache = null;
        }// end if

        for (Bitmap bmp : imageBmps.values()) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }// end if
        }// end for
    }// end dispose

    public int getCount() {
        // Without file names the count falls back to the three bundled drawables.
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
        // The tag holds the path stored for this view at its last bind. The old bitmap is removed
        // from the cache under that key before it is recycled, so the cache never hands out a
        // recycled bitmap. A bitmap another view still shows (the same path bound twice) is kept.
        if (reusedView) {
            String imgUri = (String) viewItem.getTag();
            Log.d("Adapter-ImageView", "--> reusedImgId: " + imgUri);
            
            /* 释放原有位图内存 */
            if (imageBmps.containsKey(imageView)) {
                Bitmap bmp = imageBmps.remove(imageView);
                if (bmp != null && !bmp.isRecycled() && !imageBmps.containsValue(bmp)) {
                    mCache.removeBmpById(imgUri);
                    bmp.recycle();  // 直接删除缓存与回收位图，避免OOM
                    Log.d("Adapter", "--> Old bitmap recycled for reused ImageView");
                }// end if
            }// end if
        }// end if

        if (mFileNames != null) {
            Bitmap img = mCache.get(mFileNames[position]);  // get bitmap from MEM cache

            Log.d("Adpter item: " , mFileNames[position]);
            if (img == null) {  // if not found in MEM cache, take image from SDCARD.
                Log.d("Adapter", "--> get item's bitmap from SDCARD");
                img = ImageCacheManager.loadFullPathImage(mFileNames[position]);
                // The result is stored even when the load returned null.
                mCache.put(mFileNames[position], img); // cache the new bitmap.
            }else{
                Log.d("Adapter", "--> get item's bitmap from MEM Cache");
            }// end if
            
            if (img != null) {
                imageView.setImageBitmap(img);
            }else{
                // ids[0] stands in for any file that failed to load.
                imageView.setImageResource(ids[0]);
            }// end if
            // The tag and the imageBmps entry record what this view now shows; the reuse branch
            // above reads both back.
            viewItem.setTag(mFileNames[position]);
            imageBmps.put(imageView, img);
        } else{
            // Only positions 0 to 2 exist here, matching the fallback in getCount.
            imageView.setImageResource(ids[position]);
        }// end if

        return viewItem;
    }// end getView(int, View, ViewGroup)
}
