/*
 * Runs the token exchange for the activity passed to execute and returns any WeiboException as its
 * result instead of throwing it, so success or failure reaches the activity on the main thread in
 * onPostExecute.
 */
package com.sellalin.dlengjing.utils;

import android.os.AsyncTask;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * Exchanges the sign-in verifier for an access token off the main thread, then tells the
 * activity: performIDAuthed() on success, onError() on failure.
 */
public class GenAccessTokenTask extends AsyncTask<BaseActivity, Void, WeiboException> {

	private BaseActivity mActivity;

	@Override
	protected WeiboException doInBackground(BaseActivity... activities) {
		// execute must be given the activity; it is kept for onPostExecute.
		mActivity = activities[0];
		try {
			Weibo.getInstance().generateAccessToken(mActivity);
			return null;
		} catch (WeiboException e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(WeiboException error) {
		if (error == null) {
			mActivity.performIDAuthed();
		} else {
			mActivity.onError(error);
		}
	}
}
