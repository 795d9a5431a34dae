/*
 * Two static helpers: closeStream suits finally blocks, where the stream may never have opened and
 * a close error should not hide the real outcome, and getExternalFile resolves names against the
 * external storage root.
 */
package com.sellalin.dlengjing.utils;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Stream and external-storage helpers.
 */
public final class IOUtilities {

	private static final String TAG = "IOUtilities";

	private IOUtilities() {
	}

	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(TAG, "Could not close stream", e);
			}
		}
	}

	/**
	 * The file or folder of that name under the external storage root; nothing is created.
	 */
	public static File getExternalFile(String file) {
		// A name with a leading slash, such as DIR, still lands under the root, because File joins
		// it to the parent.
		return new File(Environment.getExternalStorageDirectory(), file);
	}
}
