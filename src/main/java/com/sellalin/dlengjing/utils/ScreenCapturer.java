/*
 * Captures the activity's decor view through its drawing cache and crops either a fixed region or
 * a caller-given rectangle. The crop is handed to ImageCacheManager for storage, and
 * readPhotoFromSDCard reads it back through the same manager. Each capture enables and builds the
 * cache, crops from it, then destroys it. The rectangle variant reports an unusable area by
 * returning null, and shoot turns that into a toast and a false result.
 */
package com.sellalin.dlengjing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;

import com.sellalin.dlengjing.R;

public class ScreenCapturer {

	// 获取指定Activity的截屏
	private static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is used as the status bar height when offsetting
		// the crop.
		int statusBarHeight = frame.top;
		System.out.println(statusBarHeight);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		Bitmap b = Bitmap.createBitmap(b1, 0, 100, width, (activity
				.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight) / 2);
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * 截屏. 从指定的Activity窗口中截取Rect区域.
	 * 
	 * @param activity
	 *            , 执行截屏的Activity
	 * @param rect
	 *            , 截屏区域
	 * @return 截屏的图片
	 */
	private static Bitmap takeScreenShot(Activity activity, RectF rect) {
		// 视图渲染
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		// The cache must be built before getDrawingCache, or there is no bitmap to crop.
		view.buildDrawingCache(); // 如果打开缓冲 调用此方法后 通过getDrawingCache()方法返回bitmap

		Bitmap org = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// 防止做实例探测屏幕上下边缘区域裁剪导致采集区域超过原始屏幕高度的问题
		boolean contraryToOrightBottom = org.getHeight() < rect.top
				+ statusBarHeight + rect.height();

		// 记录采集图片
		Bitmap bitmap = null;
		// 截屏实例不在屏幕中
		if (contraryToOrightBottom) {
			bitmap = null;
		} else {
			// 裁剪位图
			try {
				// Only the bottom edge is pre-checked. A left edge or width outside the cache
				// makes createBitmap throw, and the catch below turns that into null.
				bitmap = Bitmap.createBitmap(org, (int) rect.left,
						(int) rect.top + statusBarHeight, (int) rect.width(),
						(int) rect.height());
			} catch (RuntimeException e) {
				// 截屏区域超出原始图像区域
				e.printStackTrace();
				bitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		// Runs on every path, including the null results, so the cache is always released.
		view.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * 保存截图.
	 * 
	 * @param b
	 *            , 截图
	 */
	private static void savePic(Bitmap b, Activity context, String strFileName) {
		ImageCacheManager.saveScreenshot(b);
	}

	/**
	 * 保存屏幕截图
	 */
	public static void shoot(Activity a) {
		ScreenCapturer.savePic(ScreenCapturer.takeScreenShot(a), a,
				"download/test.png");
	}

	/**
	 * 保存手机屏幕上的矩形区域
	 */
	public static boolean shoot(Activity a, RectF rect) {
		Bitmap bmp = ScreenCapturer.takeScreenShot(a, rect);
		// A null crop means the rectangle fell outside the captured window. Nothing is saved in
		// that case.
		if (null == bmp) {
			Toast.makeText(a, a.getString(R.string.invalid_rect_tips),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		ScreenCapturer.savePic(bmp, a, "");
		return true;
	}

	public static Bitmap readPhotoFromSDCard() {
		return ImageCacheManager.fetchScreenshot();
	}

}
