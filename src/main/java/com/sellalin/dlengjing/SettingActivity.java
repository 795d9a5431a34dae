/*
 * Settings screen covering background music, cache clearing, a bulk download of every relic's
 * resource package, and the language choice. The music checkbox stores "1" or "0" through
 * DataBaseAdapter and starts or stops MusicService straight away. The download button obtains the
 * relic list the same way SearchActivity does, then starts a RelicSrcDownloadTask for the entry at
 * index. Each task's onPostExecute advances index and starts the next task, so packages download
 * one after another until the list ends or the cancel flag is set. The language button stores a
 * new code, changes the resources' locale and restarts MuseumMainActivity.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.bitmapfun.util.DiskLruCache;
import com.sellalin.dlengjing.data.ColumnFields;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseActivity {
	CheckBox mChecker;
	private Dialog mDialog;
	ArrayList<RelicListElem> mRelicElemList = null;
	/**
	 * Position in mRelicElemList of the package being downloaded; the download button resets it to
	 * 0, and onPostExecute advances it.
	 */
	private int index = 0;
	/**
	 * Set by the progress dialog's cancel paths; onPostExecute starts no further task while it is
	 * true.
	 */
	private boolean cancel = false;
	/**
	 * Read once in onCreate only to set the checkbox's initial state.
	 */
	boolean isMusicOn = false;
	private int mShowCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		isMusicOn = DataBaseAdapter.getInstance(this).isMusicOn();
		Log.v("isMusicOn====true", "isMusicOn====" + isMusicOn);
		mChecker = (CheckBox) findViewById(R.id.checkBox_music);
		mChecker.setChecked(isMusicOn);
		mChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the choice as "1" or "0" under KEY_BKG_MUSIC_ON, the value that onResume
				// later reads through isMusicOn.
				DataBaseAdapter.getInstance(SettingActivity.this).insert(
						DataBaseAdapter.TABLE_SETTING,
						new String[] { ColumnFields.KEY_BKG_MUSIC_ON, isChecked ? "1" : "0" });
				if (mChecker.isChecked()) {
					Intent intent = new Intent(SettingActivity.this,
							MusicService.class);
					startService(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this,
							MusicService.class);
					stopService(intent);
				}
			}
		});
		Button mCleanCache = (Button) findViewById(R.id.button_clean_cache);
		mCleanCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The HTTP disk cache, the image cache and the file cache are all cleared before
				// the toast appears.
				DiskLruCache.clearCache(SettingActivity.this, "http");
				ImageCacheManager.cleanupDiskCache();
				FileCacheManager.deleteAllCache();
				Toast.makeText(SettingActivity.this,R.string.clean_cache_complete, Toast.LENGTH_SHORT)
						.show();
				
			}
		});
		Button down = (Button) findViewById(R.id.buttondown);
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.LogI("size=============================szie",
						XmlParser.mRelicListItems.size());
				MyLog.LogI("index=============================index", index);
				// Every click restarts the chain at the first relic.
				index = 0;
				if (XmlParser.mRelicListItems.size() <= 0) {
					if (Utils.isSysNetAvailable(getApplication())) {

						new HttpTask(new HttpTask.OnSimpleHttpComplete() {

							@Override
							public void simpleComplete(byte[] result) {
								decreaseShowCount();
		                        if(getShowCount() <= 0)
		                        {
		                            dismissNetLoadingDialog();
		                        }
								if (result != null) {
									mRelicElemList = XmlParser
											.readRelicListInfo(result,
													"http://host.example/xml/WenwuList/index.xml", true,
													false);
									if (mRelicElemList != null) {
										cancel = false;
										// Only the first package is started here; the rest are
										// chained from onPostExecute.
										new RelicSrcDownloadTask()
												.execute("http://host.example/xml/"
														+ mRelicElemList
																.get(index).mRemoteSrcName);
									}
								}
							}
						}).sendGetRequest("http://host.example/xml/WenwuList/index.xml");
						 // Counted and shown after sending, mirroring SearchActivity; the callback
						 // above closes the dialog once the count reaches zero.
						 increaceShowCount();
                         showNetLoadingDialog();
					} else {
						mRelicElemList = XmlParser.readRelicListInfo(null,
								"http://host.example/xml/WenwuList/index.xml", false, true);
						if (mRelicElemList != null) {
							cancel = false;
							new RelicSrcDownloadTask()
									.execute("http://host.example/xml/"
											+ mRelicElemList.get(index).mRemoteSrcName);
						}

					}

				} else {
					mRelicElemList = XmlParser.mRelicListItems;
					cancel = false;
					new RelicSrcDownloadTask()
							.execute("http://host.example/xml/"
									+ XmlParser.mRelicListItems.get(index).mRemoteSrcName);
				}

			}
		});
		final Button buttonLanguage=(Button) findViewById(R.id.buttonLanguage);
		
		// A stored code of "0" is the default; switchLanguage maps "0" to Chinese and any other
		// code to English.
		final String language=StoreShareValue.getString(StoreShareValue.SAVE_KEY_LANGUAGE, "0",getApplication(),StoreShareValue.SAVE_FILE_NAME);
		if (!language.equals("0")) {
			buttonLanguage.setText(R.string.zhongwen);
		}else {
			buttonLanguage.setText(R.string.yingwen);
		}

	
		
		
		buttonLanguage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle compares against the value read when the screen was created; finish()
				// follows, so each screen instance switches once.
				String t="";
				if (language.equals("0")) {
					t="1";
				}else {
					t="0";
				}
				switchLanguage(t);
				// The main activity is started again so it is recreated under the new locale, and
				// this screen is finished.
				Intent i=new Intent();
				i.setClass(SettingActivity.this, MuseumMainActivity.class);
				SettingActivity.this.startActivity(i);
				finish();
				
				
			}
		});
	}
	
	/**
	 * Saves the code, then updates the resources' configuration; for example "1" selects
	 * Locale.ENGLISH and "0" selects Locale.CHINESE.
	 */
	public void switchLanguage(String lan){
		Locale locale ;
		 if (!lan.equals("0")){ 
		            locale = Locale.ENGLISH; 
		  }
		  else{ 
		     locale = Locale.CHINESE; 
		 } 
		 StoreShareValue.putString(StoreShareValue.SAVE_KEY_LANGUAGE,lan,getApplication(),StoreShareValue.SAVE_FILE_NAME);
		 Resources resources = getResources(); 
		 Configuration config = resources.getConfiguration(); 
		 DisplayMetrics dm = resources.getDisplayMetrics(); 
		 config.locale = locale; 
		 resources.updateConfiguration(config, dm); 
		
	}

	/**
	 * Downloads one relic package and unzips it to storage. As ImageCacheManager's progress
	 * listener it receives percentages, which it turns into dialog updates.
	 */
	public class RelicSrcDownloadTask extends AsyncTask<String, Integer, Boolean>
			implements FlashActivty.StartProgressListener {
		/**
		 * Taken from the response's Content-Length, which HttpURLConnection reports as -1 when
		 * unknown; the size text then stays unchanged.
		 */
		int mFileSize = 0;
		/**
		 * Format string filled with the downloaded and total sizes, each divided by 1000.
		 */
		String msg = getString(R.string.download_progress_fmt);

		ProgressDialog mProgress = null;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(SettingActivity.this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setTitle(getString(R.string.loading_tips));
			mProgress.setMessage(getString(R.string.download_progress_init));
			mProgress.setIndeterminate(false);
			mProgress.setProgress(100);
			mProgress.setCancelable(true);
			// Both the button and the cancel listener set the activity's cancel flag and cancel
			// the task; a cancelled AsyncTask does not run onPostExecute, so the chain stops.
			mProgress.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProgress.dismiss();
							cancel = true;
							RelicSrcDownloadTask.this.cancel(true);
							dialog.dismiss();
						}
					});
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
					RelicSrcDownloadTask.this.cancel(true);
				}
			});

			mProgress.show();
		}

		/**
		 * Returns null on any failure after printing the stack trace, and doInBackground then
		 * reports false; the connect timeout is 10000 ms.
		 */
		private InputStream getHttpInputStream(String... params) {
			InputStream inputStream = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				mFileSize = conn.getContentLength();
				inputStream = conn.getInputStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return inputStream;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean saved = false;
			InputStream inputStream = getHttpInputStream(params);

			if (inputStream != null) {
				String fullUrl = params[0];
				// The local name is the text after the last slash, so "dir/pkg.zip" becomes
				// "pkg.zip".
				int pos = fullUrl.lastIndexOf("/");
				String remoteFileName = fullUrl.substring(pos + 1,
						fullUrl.length());

				// The listener is static in ImageCacheManager and cleared in onPostExecute; this
				// works because tasks run one after another rather than side by side.
				ImageCacheManager.setProgressListener(this);
				saved = ImageCacheManager.loadAndUnZipFileToSdCard(mFileSize,
						inputStream, remoteFileName);
			}

			return saved;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ImageCacheManager.clearProgressListener();
			MyLog.LogI("SettingActivity=========SettingActivity", "执行完毕1");
			// Both outcomes close the dialog; a failure adds a toast but does not stop the chain.
			if (result) {
				mProgress.dismiss();
			} else {
				mProgress.dismiss();
				String msg = getString(R.string.relic_download_error);
				Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
			MyLog.LogI("mRelicElemList  ==null", mRelicElemList == null ? "yes"
					: "no");
			MyLog.LogI("cancel  ==treu", cancel ? "yes" : "no");
			// chain the download of the next relic's resource package
			if (mRelicElemList != null && cancel == false) {
				MyLog.LogI("SettingActivity=========SettingActivity", "执行完毕2");
				MyLog.LogI("size=======size", mRelicElemList.size());
				// With three relics, index goes 0 to 1 to 2, and at 2 the test 2 < 2 fails, so
				// three tasks run in total.
				if (index < mRelicElemList.size() - 1) {
					index++;
					new RelicSrcDownloadTask()
							.execute("http://host.example/xml/"
									+ mRelicElemList.get(index).mRemoteSrcName);
				}
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is a percentage from the unzip progress callback.
			mProgress.setProgress(values[0]);
			if (mFileSize > 0) {
				int value = values[0];

				// Values above 100 are clamped and the title changes to the completion text.
				if (value > 100) {
					value = 100;
					mProgress.setTitle(getString(R.string.load_complete));
				}

				// For example, value 50 and mFileSize 2000000 give currSize 1000000, shown as 1000
				// of 2000.
				int currSize = (int) ((value * 1.0f / 100f) * mFileSize);
				mProgress.setMessage(String.format(msg, currSize / 1000,
						mFileSize / 1000));
			}
		}

		@Override
		public void onProgressChanged(int value) {
			// publishProgress hands the value to onProgressUpdate on the UI thread.
			publishProgress(value);
		}

	}

	/**
	 * Plain counters shared by the list request's callback and the loading dialog logic.
	 */
	public void increaceShowCount() {
		mShowCount++;
	}

	public void decreaseShowCount() {
		mShowCount--;
	}

	public int getShowCount() {
		return mShowCount;
	}

	/**
	 * Created once and reused; cancelling only hides the dialog, because the cancel listener is
	 * empty.
	 */
	public void showNetLoadingDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
			mDialog.setContentView(R.layout.loading_progress_bar_layout);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}

			});
		}
		mDialog.show();
	}

	public boolean isShowingNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}

		return false;
	}

	public void dismissNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag keeps music playing after the previous activity's onStop.
		MuseumApplication.isBehind = false;
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause so onStop can tell whether another activity resumed in between.
		MuseumApplication.isBehind = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (MuseumApplication.isBehind) {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if it is still showing when the activity goes away.
		dismissNetLoadingDialog();
	}
}
