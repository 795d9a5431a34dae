/*
 * onCreate stores the screen size in static fields, then either starts VersionTask or, when
 * offline, goes straight to openMain. VersionTask fetches and parses in the background and calls
 * openMain on the UI thread, so the splash always moves on, with or without version extras. The
 * lifecycle methods drive the background music through the shared MuseumApplication.isBehind flag:
 * onResume clears it and starts MusicService when the music setting is on, and onPause sets it.
 */
package com.sellalin.dlengjing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.VersionInfo;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlHelper;

import java.io.ByteArrayInputStream;

/**
 * Splash screen. Online it saves the server's version file, reads the Android entry and opens
 * MuseumMainActivity with it; offline it opens MuseumMainActivity at once. Then it finishes.
 */
public class FlashActivty extends Activity {

	/**
	 * Told the download/unzip progress (0-100) by ImageCacheManager.
	 */
	public interface StartProgressListener {
		void onProgressChanged(int value);
	}

	/** Screen size in pixels, set from the display metrics in onCreate. */
	public static int FULL_SCREEN_WIDTH;
	public static int FULL_SCREEN_HEIGHT;

	private static final String VERSION_URL = "http://app.museum.example/xml/version.xml";
	/** Title of the version file's entry for this app. */
	private static final String ANDROID_ENTRY = "Android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash_screen);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		FULL_SCREEN_WIDTH = dm.widthPixels;
		FULL_SCREEN_HEIGHT = dm.heightPixels;

		if (Utils.isSysNetAvailable(getApplication())) {
			new VersionTask().execute(VERSION_URL);
		} else {
			openMain(null);
		}
	}

	/**
	 * The Android entry's date is the new version (name and code, compared with versionName as a
	 * number) and its text the APK's path. A null version adds no extras.
	 */
	private void openMain(VersionInfo version) {
		Intent i = new Intent(this, MuseumMainActivity.class);
		if (version != null) {
			String newVersion = version.versionInfo.get(ANDROID_ENTRY);
			i.putExtra("newVersionName", newVersion);
			i.putExtra("newVersionCode", newVersion);
			i.putExtra("newVersionPath", version.getNewVersionPath());
		}
		startActivity(i);
		// Finished so that Back from the main screen does not return to the splash.
		finish();
	}

	/**
	 * Fetches the version file into ImageCacheManager.getVersionFileFullName() and reads it; null
	 * when the fetch fails.
	 */
	private class VersionTask extends AsyncTask<String, Integer, VersionInfo> {

		@Override
		protected VersionInfo doInBackground(String... params) {
			byte[] data = new HttpTask(null).getHttpGetResponse(params[0]);
			String file = ImageCacheManager.getVersionFileFullName();
			// The reply is written to the version file first and parsed from there; if either step
			// fails, the task returns null.
			if (data == null || !ImageCacheManager.loadFileToSdCard(data.length, new ByteArrayInputStream(data), file)) {
				return null;
			}
			return XmlHelper.getInstance(getApplicationContext()).readResFileVersionInfo(file);
		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			// Also called with null, so a failed check still opens the main screen, only without
			// the update extras.
			openMain(result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MuseumApplication.isBehind = false;
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When another screen takes over, its onResume runs before this onStop. If that screen
		// clears the shared flag, as onResume does here, the music keeps playing; leaving the app
		// leaves the flag set and stops the service.
		if (MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
	}
}
