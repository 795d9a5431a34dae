/*
 * Image loader that returns, for each URL, the bitmap produced by the inherited getBitmap, leaving
 * the Context unused.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoaderNormal extends ImageLoader
{
    public ImageLoaderNormal(Context context)
    {
        super(context);
    }
    
    @Override
    protected Bitmap generateDesiredBitmap(String imageUrl, Context context)
    {
        return getBitmap(imageUrl);
    }

}
