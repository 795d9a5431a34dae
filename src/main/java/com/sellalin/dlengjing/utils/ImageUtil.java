/*
 * Makes a new ARGB_8888 bitmap the size of the source image, with the watermark drawn 5 pixels in
 * from its bottom-right corner. Neither input bitmap is changed.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图像处理工具类,持续增加图像处理方法.
 */
public final class ImageUtil {
    
    private static final String LOG_TAG = "ImageUtil";
    
    /**
     * 在原图右下角绘制水印生成新图.
     *
     * @param srcImg 原图.
     * @param watermark 水印
     * @return 生成带水印的图
     */
    public static Bitmap genNewBmpWithWatermark(Bitmap srcImg,
            Bitmap watermark) {
        if (srcImg == null) {
            return null;
        }
        // Example: a 200×100 source with a 40×20 watermark puts the watermark's top-left corner at
        // (155, 75), so its right and bottom edges sit 5 pixels inside.
        int width = srcImg.getWidth();
        int height = srcImg.getHeight();
        
        int width_wm = watermark.getWidth();
        int height_wm = watermark.getHeight();
        
        // 创建一张空白图片
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建一个画布
        Canvas canvas = new Canvas(newBitmap);
        // 在画布上画原图
        canvas.drawBitmap(srcImg, 0, 0, null);
        // 在原图上画水印
        canvas.drawBitmap(watermark, width - width_wm - 5, height - height_wm - 5, null);
        // 保存
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // Nothing is drawn between save and restore, so the pair leaves the pixels already drawn
        // unchanged.
        canvas.restore();
        
        return newBitmap;
    }
}
