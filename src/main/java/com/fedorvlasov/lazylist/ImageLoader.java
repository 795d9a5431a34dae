/*
 * DisplayImage runs on the UI thread. It records the view's wanted url, shows a memory-cache hit
 * at once, and otherwise shows the stub and queues a PhotosLoader. The loader calls
 * generateDesiredBitmap (which subclasses may override), stores the result in the memory cache and
 * posts it to the main thread through handler. imageViews is checked before the work and again
 * before the view is set. getBitmap can also be called directly, but it blocks on file and network
 * I/O.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.bitmapfun.util.DiskLruCache;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.IOUtilities;
import com.sellalin.dlengjing.utils.ImageUtil;
import com.sellalin.dlengjing.utils.MemoryCache;
import com.sellalin.dlengjing.utils.XmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in ImageViews without blocking the UI thread. An http url is downloaded once into
 * a file cache under the app's cache dir, and kept as the url's local copy too; anything else is
 * read as a local file path. Results are kept in a MemoryCache. This base loader stamps the
 * watermark on every image.
 */
public class ImageLoader
{
	private static final String TAG = "ImageLoader";
	private static final int STUB_ID = R.drawable.empty_photo;
	private static final String CACHE_DIR = "LazyList";

	private final MemoryCache memoryCache = new MemoryCache();
	private final File cacheDir;
	/** The url each view should show now; a view reused for another url drops older results. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most five images load at once, and further requests wait in the executor's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the main looper, so the runnables posted to it may touch views from whichever
	 * thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private Bitmap mWatermark;

	public ImageLoader(Context context)
	{
		mContext = context;
		cacheDir = new File(context.getCacheDir(), CACHE_DIR);
		cacheDir.mkdirs();
	}

	/**
	 * Shows the cached bitmap at once, or the stub while the image is loaded in the background.
	 */
	public void DisplayImage(String url, ImageView imageView)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		} else
		{
			imageView.setImageResource(STUB_ID);
			// A null url keeps the stub and starts no load, because getBitmap requires a non-null
			// url.
			if (url != null)
			{
				executorService.submit(new PhotosLoader(url, imageView));
			}
		}
	}

	/**
	 * Decodes the image at url (blocking): a local path directly, an http url from the file cache,
	 * downloading it first when it is not there. Null on failure.
	 */
	public Bitmap getBitmap(String url)
	{
		// startsWith("http") also matches https urls; any other string is read as a file path and
		// is never copied into the cache folder.
		if (!url.startsWith("http"))
		{
			return BitmapFactory.decodeFile(url);
		}
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (f.isFile())
		{
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			// A cached file that no longer decodes falls through to a new download, which
			// overwrites it.
			if (b != null)
			{
				return b;
			}
		}
		byte[] data = new HttpTask(null).getImage(url);
		if (data == null)
		{
			return null;
		}
		XmlParser.saveLocalCopy(url, data);
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(f);
			os.write(data);
		} catch (IOException e)
		{
			// A failed write only loses the disk copy, since the bitmap is still decoded from the
			// downloaded bytes below.
			Log.w(TAG, "not cached: " + url, e);
		} finally
		{
			IOUtilities.closeStream(os);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The bitmap shown for url: getBitmap's result with the watermark in its bottom-right corner.
	 */
	protected Bitmap generateDesiredBitmap(String url, Context context)
	{
		Bitmap bmp = getBitmap(url);
		// Decoded lazily on first use; if the resource does not decode, images are returned
		// without the watermark and decoding is tried again next time.
		if (mWatermark == null)
		{
			mWatermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
		}
		return (bmp != null && mWatermark != null) ? ImageUtil.genNewBmpWithWatermark(bmp, mWatermark) : bmp;
	}

	/**
	 * Empties the memory cache and deletes the downloaded files.
	 */
	public void clearCache()
	{
		memoryCache.clear();
		DiskLruCache.clearCache(mContext, CACHE_DIR);
	}

	private boolean imageViewReused(String url, ImageView imageView)
	{
		return !url.equals(imageViews.get(imageView));
	}

	private class PhotosLoader implements Runnable
	{
		private final String url;
		private final ImageView imageView;

		PhotosLoader(String url, ImageView imageView)
		{
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run()
		{
			// Skipped before any I/O when the view has already been given another url.
			if (imageViewReused(url, imageView))
			{
				return;
			}
			final Bitmap bmp = generateDesiredBitmap(url, mContext);
			memoryCache.put(url, bmp);
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again on the main thread because the view may have been reused
					// during the load; a null result puts the stub back.
					if (imageViewReused(url, imageView))
					{
						return;
					}
					if (bmp != null)
					{
						imageView.setImageBitmap(bmp);
					} else
					{
						imageView.setImageResource(STUB_ID);
					}
				}
			});
		}
	}
}
