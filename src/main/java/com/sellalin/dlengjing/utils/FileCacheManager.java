/*
 * Keeps downloaded pictures as files on external storage. SavePicInLocal writes a bitmap to
 * whatever path it is given, while loadImageFromSDCard derives its path from a url, so a picture
 * is found again only when it was saved under DIR plus the url's path from the host's end.
 * deleteAllCache removes the whole folder at once.
 */
package com.sellalin.dlengjing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures downloaded from the server, kept on external storage under DIR plus the url's path:
 * "http://host/xml/a.png" is stored as DIR + "/xml/a.png".
 */
public final class FileCacheManager {

	private static final String TAG = "FileCacheManager";
	public static final String DIR = "/.SuzhouMuseumTwo";

	private FileCacheManager() {
	}

	/**
	 * Reads back the picture SavePicInLocal stored for this url; null when there is none.
	 */
	public static Bitmap loadImageFromSDCard(String url) {
		// The search for '/' starts right after "://", so hostEnd is the end of the host and the
		// kept part begins with its own slash.
		int hostEnd = url.indexOf("/", url.indexOf("://") + 3);
		if (hostEnd < 0) {
			return null;
		}
		File file = IOUtilities.getExternalFile(DIR + url.substring(hostEnd));
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Saves the bitmap to path under the external storage root, as PNG for ".png" names and JPEG
	 * otherwise; missing folders are made.
	 */
	public static boolean SavePicInLocal(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = IOUtilities.getExternalFile(path);
		// FileOutputStream cannot create missing folders, so they are made first.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat fmt = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// The quality of 100 only matters for JPEG, since PNG is lossless and ignores it;
			// false comes back when compressing fails.
			return bitmap.compress(fmt, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "could not save " + path, e);
			return false;
		} finally {
			IOUtilities.closeStream(out);
		}
	}

	/**
	 * Deletes DIR with everything saved in it.
	 */
	public static void deleteAllCache() {
		delete(IOUtilities.getExternalFile(DIR));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first because File.delete cannot remove a folder that still has entries;
		// listFiles is null for a plain file, which ends the recursion.
		file.delete();
	}
}
