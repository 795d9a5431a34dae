/*
 * Shows a Weibo OAuth login page and watches each finished page for the callback link carrying
 * oauth_verifier. After every page load, injected JavaScript passes the page HTML to getHTML
 * through the "Methods" bridge. getHTML takes the verifier pin and either hands it to
 * ShareActivity or stores it with Weibo and runs GenAccessTokenTask. isFirstLoaded and
 * hasOauthVerifier make sure only a page other than the start URL triggers this, and only once.
 */
package com.sellalin.dlengjing.utils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sellalin.dlengjing.R;
import com.weibo.net.ShareActivity;
import com.weibo.net.Weibo;

public class BrowserActivity extends BaseActivity {
	private String mStartUrl;
	/**
	 * Stays true until a page whose URL differs from the start URL finishes, so a callback link
	 * found on the start page is ignored.
	 */
	private boolean isFirstLoaded = true;
	private boolean hasOauthVerifier = false;
	private boolean mSharingPicNow;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_layout);
		WebView mBrowser = (WebView) findViewById(R.id.webview);

		WebSettings websettings = mBrowser.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mBrowser.requestFocusFromTouch();
		mBrowser.addJavascriptInterface(new JavaScriptInterface(), "Methods");

		WebViewClient wvc = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				if (!url.equals(mStartUrl)) {
					isFirstLoaded = false;
				}
				// Runs after every finished page, including redirects, wrapping the html element's
				// inner markup so getHTML can search it.
				view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				super.onPageFinished(view, url);
			}
		};

		mBrowser.setWebViewClient(wvc);
		Intent i = getIntent();
		if (i != null) {
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				mSharingPicNow = bundle.getBoolean(
						"login_with_pic_to_share", false);
				// Without extras nothing is loaded and the view stays blank.
				mStartUrl = bundle.getString("url");
				mBrowser.loadUrl(mStartUrl);
			}
		}

	}

	@Override
	public void performIDAuthed() {
		Toast.makeText(this,
				getResources().getString(R.string.loginweibosuccess),
				Toast.LENGTH_SHORT).show();
		finish();
	}

	class JavaScriptInterface {
		@android.webkit.JavascriptInterface
		public void getHTML(String html) {
			if (html
					.contains("weiboandroidsdk://TimeLineActivity?oauth_token=")) {
				String pin = getPin(html);
				if (!pin.equals("") && !isFirstLoaded && !hasOauthVerifier) {
					// Set before starting the exchange so a reload of the callback page cannot
					// start a second one.
					hasOauthVerifier = true;
					if (mSharingPicNow) {
						Intent intent = new Intent(BrowserActivity.this,
								ShareActivity.class);
						intent.putExtra("oauth_verifier", pin);
						startActivity(intent);
						finish();
					} else {
						Weibo.getInstance().addOauthverifier(pin);
						new GenAccessTokenTask()
								.execute(BrowserActivity.this);
					}

				}
			}
		}
	}

	public String getPin(String html) {
		String ret = "";
		int keyIndex = html.indexOf("oauth_verifier=");
		if (keyIndex != -1) {
			int start = keyIndex + "oauth_verifier=".length();
			// Takes exactly six characters after the key; "oauth_verifier=123456&x" gives
			// "123456", and fewer than six remaining characters make substring throw.
			int end = start + 6;
			ret = html.substring(start, end);
		}
		return ret;
	}
}
