/*
 * ImageLoader subclass that produces each image as a MINI_KIND thumbnail of the path or URL string
 * passed in, leaving the Context unused; all other loading behaviour is inherited from
 * ImageLoader.
 */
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
     * Builds a MINI_KIND thumbnail through ThumbnailUtils instead of through getBitmap.
     */
    @Override
    protected Bitmap generateDesiredBitmap(String imageUrl, Context context)
    {
        return ThumbnailUtils
                .createImageThumbnail(
                        imageUrl,
                        ThumbnailUtils.MINI_KIND);
    }

}
