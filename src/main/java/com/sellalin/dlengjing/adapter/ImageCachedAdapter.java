/*
 * Shows one image per row, loaded from its full file path each time the row is bound, with no
 * cache in between. Without file paths, rows show the three bundled drawables in order. On
 * recycled rows the old drawable is detached and the image emptied before the new one is set.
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

public class ImageCachedAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private static final int [] ids = {R.drawable.img1, R.drawable.img2, R.drawable.img3};
    private String [] mFileNames;

    public ImageCachedAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ImageCachedAdapter(Context context, String [] fullPathFileNames) {
        this(context);
        mFileNames = fullPathFileNames;
    }// end ImageCachedAdapter(Context, String[])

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

        /* 下面的代码是为了删除重用的View所引用的原有位图，如果不删除会导致OOM，
           因为位图内存是无法通过GC回收的！ */
        Log.d("Adapter-ImageView", "--> currImgId: " + (mFileNames != null ? mFileNames[position] : ids[position]));
        // The old drawable's callback is cleared and the view emptied, so a recycled row never
        // briefly shows the previous row's image.
        if (reusedView) {
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
                Log.d("Adapter-ImageView", "drawable callback on itself reset");
            }// end if
            imageView.setImageBitmap(null);
        }// end if

        // The file is loaded fresh on every bind, so scrolling back to a row loads its file again.
        Bitmap img = (mFileNames != null ? ImageCacheManager.loadFullPathImage(mFileNames[position]) : null);
        if (img != null) {
            imageView.setImageBitmap(img);
        }else{
            // ids[0] stands in for any file that failed to load; without file names each row
            // shows its bundled drawable, matching the fallback in getCount.
            imageView.setImageResource(mFileNames != null ? ids[0] : ids[position]);
        }// end if

        return viewItem;
    }// end getView(int, View, ViewGroup)
}
