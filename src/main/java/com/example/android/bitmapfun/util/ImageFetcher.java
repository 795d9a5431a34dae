/*
 * loadImage runs on the UI thread. It records which url each view should show now, answers from
 * the memory cache when it can, and otherwise starts a BitmapWorkerTask. The task reads the
 * ImageCache's disk tier, or else gets the image through processBitmap (download or an existing
 * http-folder file), and stores the decoded result in both tiers; onPostExecute then sets it on
 * the view. mViews and mExitTasksEarly are shared by the UI thread and the workers and are checked
 * again after each slow step. addImageCache must be called before loading for any caching to
 * happen.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.IOUtilities;
import com.sellalin.dlengjing.utils.XmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from http urls into ImageViews off the UI thread. The download is kept in the
 * "http" folder under the app's cache dir, and as the url's local copy (XmlParser.saveLocalCopy),
 * and decoded down to about the requested size; results go to the ImageCache. The loading image
 * shows meanwhile, and a freshly downloaded picture fades in over it.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final String HTTP_CACHE_DIR = "http";
	private static final int FADE_IN_TIME = 200;

	private final Context mContext;
	private final File mHttpCacheDir;
	private int mImageWidth;
	private int mImageHeight;
	private Bitmap mLoadingBitmap;
	private ImageCache mImageCache;
	/**
	 * Volatile because the UI thread sets it and the worker threads read it.
	 */
	private volatile boolean mExitTasksEarly = false;
	/** The url each view should show now; results for older urls are dropped. */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mHttpCacheDir = new File(context.getCacheDir(), HTTP_CACHE_DIR);
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * Gives this fetcher an ImageCache made from cacheParams. The cache is not kept across
	 * activity restarts, so fragmentManager is not used.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * While set, loads still running neither fetch nor show their image.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Empties the image cache (memory and disk); downloads in the "http" folder stay.
	 */
	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/**
	 * Shows the image of url in imageView: at once from memory, else the loading image until a
	 * background task has read it from disk or fetched it.
	 */
	public void loadImage(String data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// Recorded first, so a task still running for this view's previous url fails isWanted and
		// leaves the view alone.
		mViews.put(imageView, data);
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(data) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(mLoadingBitmap);
			// THREAD_POOL_EXECUTOR runs several loads at once rather than one after another on the
			// default serial executor.
			new BitmapWorkerTask(data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private boolean isWanted(String data, ImageView imageView) {
		// True only while loads are allowed and this url is still the latest one requested for the
		// view.
		return !mExitTasksEarly && data.equals(mViews.get(imageView));
	}

	/**
	 * Downloads url into the http folder unless it is there already, then decodes it. Null on
	 * failure.
	 */
	private Bitmap processBitmap(String data) {
		mHttpCacheDir.mkdirs();
		File file = new File(mHttpCacheDir, ImageCache.hashKeyForDisk(data));
		// An existing file is reused without a download, and a failed download leaves no file, so
		// the next request tries again.
		if (!file.isFile() && !downloadUrlToFile(data, file)) {
			return null;
		}
		return decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
	}

	private boolean downloadUrlToFile(String urlString, File file) {
		byte[] data = new HttpTask(null).getImage(urlString);
		if (data == null) {
			return false;
		}
		XmlParser.saveLocalCopy(urlString, data);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
			// The partial file is removed so that processBitmap's isFile check never mistakes it
			// for a finished download.
			file.delete();
			return false;
		} finally {
			IOUtilities.closeStream(out);
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at or above the
	 * requested ones.
	 */
	private static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int sample = 1;
		// e.g. for a 2000x1600 image requested at 500x400, 1000x800 still fits so sample becomes
		// 2, and 500x400 still fits so it becomes 4. 250x200 does not fit, so the image decodes at
		// sample 4 to 500x400.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitMapWorkerLoading> {
		private final String data;
		private final ImageView imageView;

		BitmapWorkerTask(String data, ImageView imageView) {
			this.data = data;
			this.imageView = imageView;
		}

		@Override
		protected BitMapWorkerLoading doInBackground(Void... params) {
			BitMapWorkerLoading result = new BitMapWorkerLoading();
			// Checked before the disk read, so a view that has already moved to another url costs
			// no I/O.
			if (!isWanted(data, imageView)) {
				return result;
			}
			Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromDiskCache(data) : null;
			if (bitmap != null) {
				// A disk hit is marked this way so that onPostExecute sets it directly, without
				// the fade-in.
				result.setLoadType(BitMapWorkerLoading.LOAD_TYPE_OTHER);
			} else if (isWanted(data, imageView)) {
				bitmap = processBitmap(data);
				if (bitmap != null && mImageCache != null) {
					// Stores the downsampled bitmap, so later memory and disk hits return it at
					// this fetcher's requested size.
					mImageCache.addBitmapToCache(data, bitmap);
				}
			}
			result.setBitmap(bitmap);
			return result;
		}

		@Override
		protected void onPostExecute(BitMapWorkerLoading result) {
			Bitmap bitmap = result.getBitmap();
			// Runs on the UI thread; this last check drops results for views that now show another
			// url.
			if (bitmap == null || !isWanted(data, imageView)) {
				return;
			}
			if (result.getLoadType() == BitMapWorkerLoading.LOAD_TYPE_NETWORK) {
				// The transparent first layer lets the picture fade in instead of appearing at
				// once.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(mContext.getResources(), bitmap) });
				imageView.setImageDrawable(td);
				td.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
