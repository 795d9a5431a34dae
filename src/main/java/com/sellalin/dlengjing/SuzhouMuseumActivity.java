/*
 * Runs the home screen of a museum guide: an auto-scrolling image gallery, a popup menu shown over
 * it, and a loading dialog while the exhibition index is fetched. onCreate picks Chinese or
 * English pages from the device language. When the network is up it downloads the index over HTTP;
 * otherwise it reads the index with no downloaded bytes. Either way the result goes into
 * mRelicGroups, and onCreate wires the gallery so that tapping an image toggles the popup. The
 * popup is built once in showPop, and its radio buttons all report to onCheckedChanged, which
 * loads a local HTML page into the embedded WebView or starts another screen. mShowCount counts
 * outstanding downloads and decides when the loading dialog closes, while the lifecycle methods
 * start and stop the gallery's auto-flow and the music service.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.RelicGroup;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImageAdapter;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;
import com.sellalin.dlengjing.widget.ViewFlow;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens both to gallery image clicks through onClick and to every radio button in the popup
 * through onCheckedChanged.
 */
public class SuzhouMuseumActivity extends SearchableActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String LOG_TAG = "SuzhouMuseumActivity";

	private ViewFlow mGallery;
	private ImageAdapter mImageAdapter;
	private PopupWindow mPopWnd;
	private WebView mWeb;
	/**
	 * Stays false for any language other than English, so the Chinese pages are the default; only
	 * a device language of "en" switches to the en-prefixed pages.
	 */
	private boolean isEnglish = false;
	private View mWebViewParent;
	private View convertView;
	private View convertViewPOP = null;
	/**
	 * Exhibition groups parsed from the index; null until the download finishes, and still null if
	 * the download returned no bytes. The list opened from the popup is taken from index 1.
	 */
	private ArrayList<RelicGroup> mRelicGroups;

	// root of the local static pages shown in the popup
	private final String sASSET_FILE_ROOT_DIR = "file:///android_asset/";
	private View mCloseBtn;
	private RadioButton mAboutSuboBtn = null;
	private RadioButton mCuratorSpeechBtn = null;
	private RadioButton mOpenGuideBtn = null;
	private Dialog mDialog;
	private View mAboutSuboBtnDivide = null;
	private View mCuratorSpeechBtnDivide = null;
	private View mOpenGuideBtnDivide = null;
	/**
	 * Number of HTTP requests still pending; the loading dialog closes once it falls to zero or
	 * below.
	 */
	private int mShowCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_screen_layout);

		// 获取当前语言环境
		String language = Locale.getDefault().getLanguage();
		if (language.equalsIgnoreCase("zh")) {
			isEnglish = false;
		} else if (language.equalsIgnoreCase("en")) {
			isEnglish = true;
		}

		// Online, the index is fetched asynchronously and mRelicGroups is filled in the callback;
		// offline it is read at once with no downloaded bytes and the two boolean flags reversed.
		if (Utils.isSysNetAvailable(getApplication())) {
			HttpTask task = new HttpTask(
					new HttpTask.OnSimpleHttpComplete() {
						@Override
						public void simpleComplete(byte[] result) {
							// Decrementing first makes the dialog close only when this was the
							// last pending request; with one request the count goes from 1 to 0
							// and the dialog is dismissed.
							decreaseShowCount();
							if (getShowCount() <= 0) {
								dismissNetLoadingDialog();
							}

							// A null result leaves mRelicGroups unchanged, so it can stay null.
							if (result != null) {
								mRelicGroups = XmlParser.readFile(result,
										"http://app.museum-guide.example/xml/ExhibitionHall/index.xml",
										true, false);
							}
						}
					});
			task.sendGetRequest("http://app.museum-guide.example/xml/ExhibitionHall/index.xml");
			// The counter and dialog are updated after the request is sent; the callback's
			// decrement is what brings the count back down.
			increaceShowCount();
			showNetLoadingDialog();
		} else {
			mRelicGroups = XmlParser.readFile(null,
					"http://app.museum-guide.example/xml/ExhibitionHall/index.xml", false, true);
		}

		ImageButton searcher = (ImageButton) this
				.findViewById(R.id.img_btn_search);
		searcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearchRelic();
			}
		});

		mGallery = (ViewFlow) this.findViewById(R.id.gallery_preview);
		mImageAdapter = new ImageAdapter(this);
		mImageAdapter.setViewClickListener(this);
		mGallery.setAdapter(mImageAdapter);

		mGallery.setTimeSpan(4500);

		mGallery.setSelection(3000);

		// Deferred with post because PopupWindow.showAtLocation needs the anchor view attached to
		// a window, which is not yet the case inside onCreate.
		mGallery.post(new Runnable() {

			@Override
			public void run() {
				showPop();
			}
		});

		mGallery.startAutoFlow();
	}

	protected void onPause() {
		Log.i(LOG_TAG, "onPause()");
		mGallery.stopAutoFlow();
		// Marks the app as in the background; onStop stops the music service only when this flag
		// is set.
		MuseumApplication.isBehind = true;
		super.onPause();
	}

	protected void onResume() {
		Log.i(LOG_TAG, "onResume()");

		mGallery.startAutoFlow();

		// Music starts again on every resume while the stored setting is on.
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));
		}

		super.onResume();
	}

	protected void onStop() {
		Log.i(LOG_TAG, "onStop()");
		if (MuseumApplication.isBehind)
			stopService(new Intent(this, MusicService.class));

		super.onStop();
	}

	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");

		// Tear-down order: stop the scrolling, detach the adapter and its click listener so it no
		// longer points back at this activity, then close the popup and the dialog so no window
		// outlives the activity.
		mGallery.stopAutoFlow();
		mGallery.setAdapter(null);
		mImageAdapter.setViewClickListener(null);
		mImageAdapter = null;
		hidePopWnd();
		dismissNetLoadingDialog();

		super.onDestroy();
	}

	/**
	 * Gallery image taps arrive here through the adapter's click listener, and each tap toggles
	 * the popup.
	 */
	public void onClick(View v) {
		showPop();
	}

	private void showPop() {
		// Built only on the first call and reused afterwards, so every listener below is attached
		// exactly once.
		if (mPopWnd == null) {
			convertViewPOP = LayoutInflater.from(this).inflate(
					R.layout.stub_home, null);
			mPopWnd = new PopupWindow(convertViewPOP,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopWnd.setTouchable(true);

			mWeb = (WebView) convertViewPOP.findViewById(R.id.webview);
			mWeb.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			mWebViewParent = convertViewPOP.findViewById(R.id.webviewParent);
			mAboutSuboBtn = (RadioButton) convertViewPOP
					.findViewById(R.id.aboutSuboBtn);
			mAboutSuboBtn.setChecked(false);
			mCuratorSpeechBtn = (RadioButton) convertViewPOP
					.findViewById(R.id.curatorSpeechBtn);
			mOpenGuideBtn = (RadioButton) convertViewPOP
					.findViewById(R.id.openGuideBtn);
			mAboutSuboBtnDivide = convertViewPOP
					.findViewById(R.id.aboutSuboBtnDivide);
			mCuratorSpeechBtnDivide = convertViewPOP
					.findViewById(R.id.curatorSpeechBtnDivide);
			mOpenGuideBtnDivide = convertViewPOP
					.findViewById(R.id.openGuideBtnDivide);

			mAboutSuboBtn.setOnCheckedChangeListener(this);
			mCuratorSpeechBtn.setOnCheckedChangeListener(this);
			mOpenGuideBtn.setOnCheckedChangeListener(this);

			mCloseBtn = convertViewPOP.findViewById(R.id.img_close);
			mCloseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Close hides only the web area and leaves the popup open; unchecking the
					// general button lets it fire again on the next tap.
					mWebViewParent.setVisibility(View.INVISIBLE);

					RadioButton radioButtonMesuemGeneral = (RadioButton) convertViewPOP
							.findViewById(R.id.radioButtonMesuemGeneral);
					radioButtonMesuemGeneral.setChecked(false);
				}
			});

			// Unchecking on dismiss means the general button reports a check again the next time
			// the popup is opened and tapped.
			mPopWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					RadioButton radioButtonMesuemGeneral = (RadioButton) convertViewPOP
							.findViewById(R.id.radioButtonMesuemGeneral);
					radioButtonMesuemGeneral.setChecked(false);
				}
			});

			RadioButton radioButtonMesuemGeneral = (RadioButton) convertViewPOP
					.findViewById(R.id.radioButtonMesuemGeneral);
			radioButtonMesuemGeneral.setOnCheckedChangeListener(this);

			// 版本
			RadioButton radioButtonV = (RadioButton) convertViewPOP
					.findViewById(R.id.radioButtonVersion);
			radioButtonV.setOnCheckedChangeListener(this);

			// 二维码
			RadioButton radioButtonQC = (RadioButton) convertViewPOP
					.findViewById(R.id.erWeiButton);
			radioButtonQC.setOnCheckedChangeListener(this);

			// 淘宝
			RadioButton radioButtonTB = (RadioButton) convertViewPOP
					.findViewById(R.id.taobaoButton);
			radioButtonTB.setOnCheckedChangeListener(this);

			// 收藏
			RadioButton collectButton = (RadioButton) convertViewPOP
					.findViewById(R.id.collectButton);
			collectButton.setOnCheckedChangeListener(this);
		}

		// A second call closes the popup. In both branches the web area starts hidden until a tab
		// is chosen.
		if (mPopWnd.isShowing()) {
			mPopWnd.dismiss();

			mWebViewParent.setVisibility(View.INVISIBLE);
		} else {
			mPopWnd.showAtLocation(mGallery, Gravity.CENTER, 0, 0);

			mWebViewParent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing if the popup was never built or is already closed.
	 */
	public void hidePopWnd() {
		if (mPopWnd != null && mPopWnd.isShowing()) {
			mPopWnd.dismiss();
		}
	}

	/**
	 * The null checks let this run before showPop has built the popup.
	 */
	private void showPopRadioTitle() {
		if (mAboutSuboBtn != null)
			mAboutSuboBtn.setVisibility(View.VISIBLE);
		if (mCuratorSpeechBtn != null)
			mCuratorSpeechBtn.setVisibility(View.VISIBLE);
		if (mOpenGuideBtn != null)
			mOpenGuideBtn.setVisibility(View.VISIBLE);
		if (mAboutSuboBtnDivide != null)
			mAboutSuboBtnDivide.setVisibility(View.VISIBLE);
		if (mCuratorSpeechBtnDivide != null)
			mCuratorSpeechBtnDivide.setVisibility(View.VISIBLE);
		if (mOpenGuideBtnDivide != null)
			mOpenGuideBtnDivide.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored; only a button becoming checked acts.
		if (isChecked) {
			RadioGroup rg = (RadioGroup) convertViewPOP
					.findViewById(R.id.switcherParent);
			// Clears every check in the switcher group first; the general and About cases then
			// check their own button again.
			rg.clearCheck();

			switch (buttonView.getId()) {
			case R.id.radioButtonMesuemGeneral:
				mWebViewParent.setVisibility(View.VISIBLE);
				RadioButton radioButtonMesuemGeneral = (RadioButton) convertViewPOP
						.findViewById(R.id.radioButtonMesuemGeneral);
				radioButtonMesuemGeneral.setChecked(true);

				showPopRadioTitle();

				// General and About load the same page pair, and English devices get the
				// en-prefixed file.
				if (isEnglish) {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "enindex1.html");
				} else {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "index1.html");
				}
				break;

			case R.id.aboutSuboBtn:
				mWebViewParent.setVisibility(View.VISIBLE);

				RadioButton aboutSuboBtnBtn = (RadioButton) convertViewPOP
						.findViewById(R.id.aboutSuboBtn);
				aboutSuboBtnBtn.setChecked(true);

				if (isEnglish) {
					MyLog.LogI("========英文=============", "========英文=============");
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "enindex1.html");
				} else {
					MyLog.LogI("========中文=============", "========中文=============");
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "index1.html");
				}

				break;
			// The curator and guide tabs load pages 2 and 3 and do not check their buttons again.
			case R.id.curatorSpeechBtn:
				mWebViewParent.setVisibility(View.VISIBLE);

				if (isEnglish) {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "enindex2.html");
				} else {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "index2.html");
				}
				break;
			case R.id.openGuideBtn:
				mWebViewParent.setVisibility(View.VISIBLE);

				if (isEnglish) {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "enindex3.html");
				} else {
					mWeb.loadUrl(sASSET_FILE_ROOT_DIR
							+ "index3.html");
				}
				break;

			case R.id.radioButtonVersion:
				RadioButton radioButtonV = (RadioButton) convertViewPOP
						.findViewById(R.id.radioButtonVersion);
				// Buttons that open another screen uncheck themselves first, because a radio
				// button that is already checked does not report a second tap.
				radioButtonV.setChecked(false);

				Intent intentV = new Intent(SuzhouMuseumActivity.this,
						GuideActivity.class);
				startActivity(intentV);
				break;
			// 二维码
			case R.id.erWeiButton:
				RadioButton radioButtonQC = (RadioButton) convertViewPOP
						.findViewById(R.id.erWeiButton);
				radioButtonQC.setChecked(false);

				Intent intentC = new Intent(SuzhouMuseumActivity.this,
						CaptureActivity.class);
				startActivity(intentC);
				break;
			case R.id.taobaoButton:
				try {
					RadioButton radioButtonTB = (RadioButton) convertViewPOP
							.findViewById(R.id.taobaoButton);
					radioButtonTB.setChecked(false);
					Intent intentB = new Intent(SuzhouMuseumActivity.this,
							RelicListActivity.class);

					// The list opened here is always taken from group index 1. Any exception, such
					// as mRelicGroups still being null or holding fewer than two groups, opens
					// nothing and shows the no-exhibits tip.
					ArrayList<String> locList = mRelicGroups.get(1).mRelicIds;
					String[] ids = locList
							.toArray(new String[locList.size()]);
					intentB.putExtra("grid_ids", ids);
					intentB.putExtra("grid_title",
							mRelicGroups.get(1).mTitle);

					startActivity(intentB);
				} catch (Exception e) {
					showTips(getString(R.string.noItemsTips));
				}
				break;
			case R.id.collectButton:
				RadioButton collectButton = (RadioButton) convertViewPOP
						.findViewById(R.id.collectButton);
				collectButton.setChecked(false);

				// Opens the shop page in whichever app handles ACTION_VIEW for web addresses.
				Uri uri = Uri.parse("http://museum-shop.example/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			}
		}
	}

	/**
	 * Plain counter with no lower limit; an extra decrement makes it negative, which the
	 * callback's check treats the same as zero pending.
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

	public void showNetLoadingDialog() {
		if (mDialog == null) {
			// Created once and reused. It can be cancelled with back, and the empty cancel
			// listener means cancelling only closes the dialog while the request keeps running.
			mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
			mDialog.setContentView(R.layout.loading_progress_bar_layout);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		mDialog.show();
	}

	/**
	 * Returns false when the dialog was never created.
	 */
	public boolean isShowingNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing before the dialog exists or while it is hidden, so onDestroy can call it
	 * unconditionally; it logs on every call.
	 */
	public void dismissNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}

	/**
	 * Must only be called after showPop has built the popup, since convertViewPOP is null until
	 * then. GONE makes the four tool buttons give up their layout space as well.
	 */
	public void hideToolView() {
		convertViewPOP.findViewById(R.id.radioButtonMesuemGeneral).setVisibility(View.GONE);
		convertViewPOP.findViewById(R.id.radioButtonVersion).setVisibility(View.GONE);
		convertViewPOP.findViewById(R.id.erWeiButton).setVisibility(View.GONE);
		convertViewPOP.findViewById(R.id.taobaoButton).setVisibility(View.GONE);
	}
}
