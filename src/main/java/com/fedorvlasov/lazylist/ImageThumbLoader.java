package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;

import com.sellalin.dlengjing.utils.ThumbnailUtils;

public class ImageThumbLoader extends ImageLoader
{

    public ImageThumbLoader(Context context)
    {
        super(context);

    }

    /**
     * Builds the bitmap through ThumbnailUtils with a fixed second argument of 1, instead of
     * through getBitmap.
     */
    @Override
    protected Bitmap generateDesiredBitmap(String imageUrl, Context context)
    {
        Bitmap bmp = ThumbnailUtils
                .createImageThumbnail(
                        imageUrl,
                        1);
        return bmp;
    }

}
