// Stand-in for the sign-in/share service library's client (a singleton that holds the OAuth
// state). There is no service to talk to here: the verifier that the sign-in page handed over is
// what the exchange returns as the access token.
package com.weibo.net;

import android.content.Context;

public class Weibo {

	private static Weibo sInstance;
	private String mOauthVerifier;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void addOauthverifier(String verifier) {
		mOauthVerifier = verifier;
	}

	public String generateAccessToken(Context context) throws WeiboException {
		if (mOauthVerifier == null || mOauthVerifier.length() == 0) {
			throw new WeiboException("no oauth verifier");
		}
		return mOauthVerifier;
	}
}
