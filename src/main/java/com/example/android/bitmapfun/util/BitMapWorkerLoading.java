/*
 * Holds a decoded bitmap together with an int code for where it was loaded from. The code starts
 * as LOAD_TYPE_NETWORK, and setLoadType accepts any int, not only the two constants.
 */
package com.example.android.bitmapfun.util;

import android.graphics.Bitmap;

public class BitMapWorkerLoading
{
    public static final int LOAD_TYPE_NETWORK = 0;
    public static final int LOAD_TYPE_OTHER = 1;
    
    private Bitmap mBitmap = null;
    private int mLoadType = LOAD_TYPE_NETWORK;
    
    public Bitmap getBitmap()
    {
        return mBitmap;
    }
    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }
    public int getLoadType()
    {
        return mLoadType;
    }
    public void setLoadType(int loadType)
    {
        this.mLoadType = loadType;
    }
    
}
