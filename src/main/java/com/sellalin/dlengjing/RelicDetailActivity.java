/*
 * onCreate wires the buttons and seek bar, then showRelic reads the unpacked index.xml, or starts
 * a PackageTask when it is missing. The task's onPostExecute calls showRelic or open3D again with
 * fetchIfMissing false, so each request fetches a package at most once. The audio guide uses the
 * static Music player: onClick starts, pauses or resumes it, mProgressUpdater polls it every 500
 * ms while it plays, and mGuideStarted says whether the player still holds this relic's guide.
 * Video, 3D and collecting all need mRelic, which is set only once showRelic has read the details.
 */
package com.sellalin.dlengjing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.dlengjing.adapter.RelicImageAdapter;
import com.sellalin.dlengjing.data.RelicRemoteItemInfo;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.Music;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import min3d.sampleProject1.ExampleLoadObjFile;

/**
 * Detail of one relic. "remote_file" is its package on the content server (the relic list's file
 * attribute). A package is fetched once and unpacked into the cache folder named after it, where
 * index.xml describes the relic; later visits read that copy. The 3D model package ("AND3D") is
 * handled the same way.
 */
public class RelicDetailActivity extends SearchableActivity implements View.OnClickListener {

	private static final String SERVER_DIR = "http://host.example/xml/";
	private static final String DETAIL_FILE = "index.xml";
	/** The model inside an unpacked 3D package, as ExampleLoadObjFile reads it. */
	private static final String MODEL_FILE = "td";

	private TextView mTitle;
	private TextView mIntro;
	private Gallery mImages;
	private SeekBar mSeekBar;
	private RelicImageAdapter mAdapter;
	private RelicRemoteItemInfo mRelic;
	/**
	 * The package path from the intent; every local path is derived from it through unpackedDir.
	 */
	private String mRemoteFile;
	/**
	 * Null when the relic has no audio in the current language; otherwise it holds the file URI or
	 * http url that source returns.
	 */
	private String mAudioPath;
	/** Whether Music holds this relic's audio guide; it shares its one player with MusicService. */
	private boolean mGuideStarted = false;
	/**
	 * Chinese for a zh locale and English for anything else, chosen once in onCreate.
	 */
	private int mLang;
	/**
	 * Created on the UI thread, so mProgressUpdater runs there and may touch mSeekBar.
	 */
	private final Handler mHandler = new Handler();

	/** Moves the seek bar with the audio guide while it plays. */
	private final Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			int duration = Music.getDuration();
			if (duration > 0) {
				// Progress as a percentage, e.g. 30,000 of 120,000 ms gives 25; a zero duration
				// leaves the bar as it is.
				mSeekBar.setProgress(Music.getCurrTime() * 100 / duration);
			}
			// Stops rescheduling once the guide is paused or stopped; onClick posts it again.
			if (mGuideStarted && Music.isPlaying()) {
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relic_detail_layout);

		mLang = Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
				? RelicRemoteItemInfo.LANGUAGE_CN : RelicRemoteItemInfo.LANGUAGE_EN;
		mTitle = (TextView) findViewById(R.id.tv_relic_title);
		mIntro = (TextView) findViewById(R.id.tv_intro_text);
		mImages = (Gallery) findViewById(R.id.viewflow);
		mSeekBar = (SeekBar) findViewById(R.id.seekBarProgress);
		int[] buttons = {R.id.btn_music_play_pause, R.id.btn_music_stop, R.id.btn_video, R.id.btn_3d, R.id.btn_collect};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Music.seekTo takes a percentage of the duration, the seek bar's 0-100 scale.
				if (mGuideStarted) {
					Music.seekTo(seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		mRemoteFile = getIntent().getStringExtra("remote_file");
		if (TextUtils.isEmpty(mRemoteFile)) {
			// Without a package path only the error toast is shown, and nothing is fetched.
			showError();
		} else {
			showRelic(true);
		}
	}

	/** The file name of a package path, e.g. "WenwuList/12.zip" -> "12.zip". */
	private static String fileName(String remoteFile) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		return remoteFile.substring(remoteFile.lastIndexOf('/') + 1);
	}

	/** The folder a package unpacks to: the cache folder named after the package less its extension. */
	private static File unpackedDir(String remoteFile) {
		String name = fileName(remoteFile);
		int dot = name.lastIndexOf('.');
		// e.g. "12.zip" gives the folder "12", and a name without a dot is used whole.
		return new File(ImageCacheManager.getCacheDirectory(), dot < 0 ? name : name.substring(0, dot));
	}

	/** A name inside the relic's package, or a full URL as it is. */
	private String source(String name) {
		// Relative names become file URIs inside this relic's folder, so every caller gets a URI
		// string whatever the source.
		return name.startsWith("http") ? name : Uri.fromFile(new File(unpackedDir(mRemoteFile), name)).toString();
	}

	private void showError() {
		Toast.makeText(this, R.string.relic_download_error, Toast.LENGTH_SHORT).show();
	}

	/** Fetches and unpacks a package off the UI thread; offline there is nothing to fetch. */
	private void fetch(String remoteFile, boolean isModel) {
		if (Utils.isSysNetAvailable(getApplication())) {
			new PackageTask(isModel).execute(remoteFile);
		} else {
			showError();
		}
	}

	private void showRelic(boolean fetchIfMissing) {
		File detail = new File(unpackedDir(mRemoteFile), DETAIL_FILE);
		if (!detail.exists()) {
			// fetchIfMissing is false after a download, so a package without index.xml shows the
			// error instead of being fetched again.
			if (fetchIfMissing) {
				fetch(mRemoteFile, false);
			} else {
				showError();
			}
			return;
		}

		// The details are read from the saved copy on every visit; the server is contacted only
		// when that copy is missing.
		mRelic = XmlHelper.getInstance(getApplicationContext()).readRelicItemDetailInfo(detail.getPath());
		mTitle.setText(mRelic.getTitle(mLang));
		mIntro.setText(mRelic.getDiscription(mLang));

		String[] images = new String[mRelic.mImageNames.size()];
		for (int i = 0; i < images.length; i++) {
			// Each image is a full path inside the unpacked folder, built from the index file's
			// parent.
			images[i] = detail.getParent() + "/" + mRelic.mImageNames.get(i);
		}
		mAdapter = new RelicImageAdapter(this, images);
		mImages.setAdapter(mAdapter);

		// Only what the relic has is offered.
		String audio = mRelic.getAudio(mLang);
		mAudioPath = TextUtils.isEmpty(audio) ? null : source(audio);
		int audioVisibility = mAudioPath == null ? View.GONE : View.VISIBLE;
		findViewById(R.id.btn_music_play_pause).setVisibility(audioVisibility);
		findViewById(R.id.btn_music_stop).setVisibility(audioVisibility);
		mSeekBar.setVisibility(audioVisibility);
		findViewById(R.id.btn_video).setVisibility(TextUtils.isEmpty(mRelic.mVideo) ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_3d).setVisibility(TextUtils.isEmpty(mRelic.and3d) ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_collect).setVisibility(View.VISIBLE);
	}

	/** "3D" is the model package's file name; ExampleLoadObjFile reads the folder named after it. */
	private void open3D(boolean fetchIfMissing) {
		// The model file's presence shows that the 3D package has been unpacked.
		if (new File(unpackedDir(mRelic.and3d), MODEL_FILE).exists()) {
			Intent i = new Intent(this, ExampleLoadObjFile.class);
			i.putExtra("3D", fileName(mRelic.and3d));
			startActivity(i);
		} else if (fetchIfMissing) {
			fetch(mRelic.and3d, true);
		} else {
			showError();
		}
	}

	/** COLLECT holds the collected relic ids, each followed by a comma, as MoreActivity reads it. */
	private void collect() {
		String collect = StoreShareValue.getString(StoreShareValue.SAVE_KEY_COLLECT, "", getApplication(), StoreShareValue.SAVE_FILE_NAME);
		// Splitting "" yields one empty element, so the first id is still added, and an id already
		// listed is not added twice; e.g. "3,7," plus 12 becomes "3,7,12,".
		if (!Arrays.asList(collect.split(",")).contains(mRelic.mIndex)) {
			StoreShareValue.putString(StoreShareValue.SAVE_KEY_COLLECT, collect + mRelic.mIndex + ",", getApplication(), StoreShareValue.SAVE_FILE_NAME);
		}
		Toast.makeText(this, R.string.relic_saved_successful, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_music_play_pause :
				// Three cases: this relic's guide is paused if it is playing, resumed if it is
				// paused at this path, and otherwise started from the beginning.
				if (mGuideStarted && Music.isPlaying()) {
					Music.pause(this);
				} else if (mGuideStarted && Music.isPausing(mAudioPath)) {
					Music.rePlay();
				} else {
					Music.play(this, Uri.parse(mAudioPath), mAudioPath);
					mGuideStarted = true;
				}
				// Removed first so that repeated clicks never leave two updater loops running.
				mHandler.removeCallbacks(mProgressUpdater);
				mHandler.post(mProgressUpdater);
				break;
			case R.id.btn_music_stop :
				stopGuide();
				// Reset by hand because the updater has stopped and no longer moves the bar.
				mSeekBar.setProgress(0);
				break;
			case R.id.btn_video :
				Intent i = new Intent(this, MovieDetailActivity.class);
				i.putExtra(MovieDetailActivity.VIDEO_URL, source(mRelic.mVideo));
				i.putExtra(MovieDetailActivity.TITLE, mRelic.getTitle(mLang));
				startActivity(i);
				break;
			case R.id.btn_3d :
				open3D(true);
				break;
			case R.id.btn_collect :
				collect();
				break;
			default :
				break;
		}
	}

	private void stopGuide() {
		if (mGuideStarted) {
			Music.stop(this);
			mGuideStarted = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MusicService, started by another screen, may have taken the player over from a paused guide.
		if (!Music.isPausing(mAudioPath)) {
			mGuideStarted = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The callbacks are removed first so the updater cannot run against a destroyed screen.
		mHandler.removeCallbacks(mProgressUpdater);
		stopGuide();
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * Fetches SERVER_DIR + the package path and unpacks it like SettingActivity's download-all
	 * (a 3D package flat into its own folder), then shows the relic or opens the model.
	 */
	private class PackageTask extends AsyncTask<String, Integer, Boolean> {
		private final boolean mIsModel;
		private ProgressDialog mProgress;

		PackageTask(boolean isModel) {
			mIsModel = isModel;
		}

		@Override
		protected void onPreExecute() {
			mProgress = ProgressDialog.show(RelicDetailActivity.this, null, getString(R.string.loading_tips));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(SERVER_DIR + params[0]).openConnection();
				// Only the connect step has a time limit; reading the body uses the connection's
				// default read timeout.
				conn.setConnectTimeout(10000);
				// getContentLength is -1 when the server sends no length, and the value is passed
				// on unchanged.
				int size = conn.getContentLength();
				String name = fileName(params[0]);
				return mIsModel
						? ImageCacheManager.loadAndUnZipFileToSdCard3D(size, conn.getInputStream(), name)
						: ImageCacheManager.loadAndUnZipFileToSdCard(size, conn.getInputStream(), name);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed first so the dialog never outlives the task, even when the screen is
			// finishing.
			mProgress.dismiss();
			if (isFinishing()) {
				return;
			}
			// A failed fetch or unpacking shows the error; otherwise success is read from the
			// unpacked files.
			if (!result) {
				showError();
			} else if (mIsModel) {
				// false here, so a model still missing after unpacking shows the error rather than
				// being fetched again.
				open3D(false);
			} else {
				showRelic(false);
			}
		}
	}
}
