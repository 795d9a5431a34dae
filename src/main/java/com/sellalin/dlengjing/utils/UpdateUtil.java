/*
 * Downloads an update APK on a background thread to a fixed file at the root of external storage,
 * while a spinner dialog with a cancel button stays up. Completion or failure is posted back
 * through a Handler to cancel the dialog, and then either the package installer is launched or an
 * error alert is shown. The HttpGet and input stream are fields shared between the download thread
 * and the cancel button, so cancelling can abort a blocking read. Construct this on the UI thread
 * and call downFile from it.
 */
package com.sellalin.dlengjing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.sellalin.dlengjing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {

	private static final String TAG = "Updater";
	private static final String UPDATE_APKNAME = "/suzhoumuseum.apk";

	private ProgressDialog pBar;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates this object. Posted
	 * runnables run there, which is why dialog work goes through it.
	 */
	private Handler handler = new Handler();

	private Activity mActivity = null;

	/**
	 * 创建升级管理器.
	 * 
	 * @param activity
	 *            , 管理升级的Activity
	 */
	public UpdateUtil(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 显示新版本下载进度框.
	 */
	private void doNewVersionUpdate() {

		pBar = new ProgressDialog(this.mActivity);
		pBar.setTitle(this.mActivity.getString(R.string.downLoading));
		pBar.setMessage(this.mActivity.getString(R.string.waiting));

		pBar.setButton(mActivity.getString(R.string.quXiao),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						try {
							// Aborting from the UI thread makes the download thread's pending
							// execute or read throw. errorDown then sees the aborted request and
							// stays silent.
							if (null != get) {
								get.abort();
							}
							if (is != null) {
								is.close();
							}
						} catch (Exception e) {

						}
					}
				});

		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		pBar.show();
	}

	HttpGet get = null;
	InputStream is = null;

	/**
	 * 下载新的应用.
	 * 
	 * @param url
	 *            , apk下载链接
	 */
	public void downFile(final String url) {

		MyLog.LogI(UpdateUtil.TAG, "begin download file"+Environment.getExternalStorageDirectory());
		// The dialog is created before the thread starts, so pBar is set by the time finishDown or
		// errorDown use it.
		doNewVersionUpdate();

		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				// Assigned before execute so the cancel button can abort even while the connection
				// is still being made.
				get = new HttpGet(url);
				HttpResponse response = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// Any status other than 200 is routed to errorDown through the IOException
					// catch.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}

					HttpEntity entity = response.getEntity();

					is = entity.getContent();

					if (is != null) {

						// The same path is used by update(), and each download overwrites the
						// previous file.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								UPDATE_APKNAME);

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}

					fileOutputStream.flush();

					if (fileOutputStream != null) {
						fileOutputStream.close();
						// Clearing the reference keeps the finally block from closing the stream a
						// second time.
						fileOutputStream = null;
					}

					MyLog.LogI(UpdateUtil.TAG, "finish download file");

					finishDown();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					errorDown();
				} catch (IOException e) {
					e.printStackTrace();
					errorDown();
				} catch (Exception e) {
					e.printStackTrace();
					errorDown();
				} finally {
					// Abort and close also run after a successful download, releasing the
					// connection whichever way the try block ended.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (null != get) {
							get.abort();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {

					}
				}

			}
		}.start();

	}

	private void finishDown() {

		handler.post(new Runnable() {
			public void run() {

				// Runs on the Handler's thread after the file is closed, so the installer opens a
				// complete file.
				pBar.cancel();
				update();
			}
		});

	}

	private void errorDown() {
		// The user's cancel aborts the request; that is no download error.
		if (get.isAborted()) {
			return;
		}

		// Only reached for failures the user did not cause. The alert is shown on the Handler's
		// thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();

				showError(mActivity.getString(R.string.downLoadingError));

			}
		});

	}

	private void showError(String errorMsg) {

		Dialog dialog = Utils.createAlertDialog(mActivity,
				mActivity.getString(R.string.updateTips), errorMsg,
				mActivity.getString(R.string.confirm), null, null, null);
		// Not cancelable, so the alert closes only through its button.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 安装新应用.
	 */
	private void update() {
		MyLog.LogI(UpdateUtil.TAG, "begin install file");
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The package-archive MIME type routes the intent to the system installer for the file
		// just written.
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), UPDATE_APKNAME)),
				"application/vnd.android.package-archive");

		this.mActivity.startActivity(intent);
	}

}
