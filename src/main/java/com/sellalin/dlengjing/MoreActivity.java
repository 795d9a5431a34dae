/*
 * Shows the "more" menu screen, in which each of six entries opens another screen, opens the shop
 * page in the browser, or lists the user's saved collection. The search button calls the inherited
 * doSearchRelic. Each lifecycle callback uses the static MuseumApplication.isBehind flag: onPause
 * sets it, onResume clears it and starts MusicService if music is enabled, and onDestroy stops the
 * service only while the flag is still set. A loading dialog and a popup window are each built the
 * first time they are needed and then reused.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.Utils;

/**
 * Title: MoreActivity
 * Description: 更多页面
 */
public class MoreActivity extends SearchableActivity implements View.OnClickListener{

	private final String sASSET_FILE_ROOT_DIR = "file:///android_asset/";

	// 对话框
	private Dialog mDialog;

	// 用来显示关于版本和关于速博 内容的popwnd，关于版本、关于速博、馆长讲话共用此窗口
	private PopupWindow mPopWnd;

	// 用来显示内容的 控件，关于版本页面
	private WebView mWeb;

	// 关于版本页面的关闭按钮
	private View mCloseBtn;

	private RadioButton mAboutSuboBtn = null;
	private RadioButton mCuratorSpeechBtn = null;
	private RadioButton mOpenGuideBtn = null;
	private View mAboutSuboBtnDivide = null;
	private View mCuratorSpeechBtnDivide = null;
	private View mOpenGuideBtnDivide = null;
	private View mMain = null;

	/**
	 * Changed only by the increase and decrease methods, with no bounds, so more decreases than
	 * increases make it negative.
	 */
	private int mShowCount = 0;
	private ImageButton mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_layout);
		
		mMain = findViewById(R.id.main);
		
		mSearchBtn=(ImageButton)findViewById(R.id.img_btn_search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearchRelic();
			}
		});
		
		findViewById(R.id.menuOneLayout).setOnClickListener(this);
		findViewById(R.id.menuTwoLayout).setOnClickListener(this);
		findViewById(R.id.menuThree).setOnClickListener(this);
		findViewById(R.id.menuFourLayout).setOnClickListener(this);
		findViewById(R.id.menuFiveLayout).setOnClickListener(this);
		findViewById(R.id.menuSix).setOnClickListener(this);	
	}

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
	 * The dialog is built only once and reused. Being cancelable, it closes on the back key, and
	 * the empty cancel listener means cancelling does nothing else.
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
		// The null check makes this false before the dialog has first been shown.
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Can be called at any time: it does nothing when no dialog is showing, but it still writes
	 * the log line.
	 */
	public void dismissNetLoadingDialog() {

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.LogI("cleanup executed");
		// 结束应用全局时,结束后台播放音乐
		if (MuseumApplication.isBehind) {
			stopService(new Intent(MoreActivity.this, MusicService.class));
		}
	}

	@Override
	public void onPause() {
		// Flags the app as having left the foreground. The next activity's onResume clears the
		// flag again when it belongs to this app.
		super.onPause();
		MuseumApplication.isBehind = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断程序与后台的连接情况, 前台
		MuseumApplication.isBehind = false;
		// 启动音乐播放
		if (DataBaseAdapter.getInstance(MoreActivity.this).isMusicOn()) {
			startService(new Intent(MoreActivity.this, MusicService.class));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menuOneLayout:
		{
			Intent intent = new Intent(this, MuseumSceneActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.menuTwoLayout:
		{
			// ACTION_VIEW with an http URI hands the page to an external browser.
			Uri uri = Uri.parse("http://museum-shop.example/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
			break;
		case R.id.menuThree:
		{
			// The collection is stored as one comma-separated string of ids with "" as the
			// default. For example, "12,7,30" splits into {"12","7","30"} and is passed as
			// grid_ids.
			String collect = StoreShareValue.getString(StoreShareValue.SAVE_KEY_COLLECT, "",
					this.getApplication(),
					StoreShareValue.SAVE_FILE_NAME);
			if (collect != null && collect.length() > 0) {
				String[] pos = collect.split(",");
				Intent intent = new Intent(MoreActivity.this,
						RelicListActivity.class);
				intent.putExtra("grid_ids", pos);
				intent.putExtra("grid_title", this.getString(R.string.collect));
				startActivity(intent);
			} else {
				// With no saved collection, an alert with only a confirm button is shown; its
				// listener is empty, so tapping it just closes the dialog.
				Dialog dialog = Utils.createAlertDialog(this,
						getString(R.string.tishi),
						getString(R.string.noCollect),
						getString(R.string.confirm), null,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}, null);
				dialog.show();
			}
		}
			break;
		case R.id.menuFourLayout:
		{
			Intent intent = new Intent(this,TempExhibitionActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.menuFiveLayout:
			// Unlike the other cases this one has no braces, so intent is in scope for the whole
			// switch, and a later case that declares another intent without braces would not
			// compile.
			Intent intent = new Intent(MoreActivity.this,AboutVersionActivity.class);
			startActivity(intent);
			
			break;
		case R.id.menuSix:
		{
			Intent intente = new Intent(this,SettingActivity.class);
			startActivity(intente);
		}
			break;
		}

	}

	/**
	 * The popup view is inflated once; its close button dismisses it. It is shown centred over
	 * mMain, so it must only be called after the layout is attached to the window.
	 */
	private void showPop() {
		if (mPopWnd == null) {
			LayoutInflater lay = LayoutInflater.from(this);
			View convertView = lay.inflate(R.layout.version_layout, null);
			mPopWnd = new PopupWindow(convertView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopWnd.setTouchable(true);

			mWeb = (WebView) convertView.findViewById(R.id.webview);
			mWeb.setBackgroundColor(Color.TRANSPARENT);

			mCloseBtn = convertView.findViewById(R.id.img_close);

			mCloseBtn.setVisibility(View.VISIBLE);

			mCloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopWnd.isShowing()) {
						mPopWnd.dismiss();
					}
				}
			});
		}
		mPopWnd.showAtLocation(mMain, Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing if the popup was never created or is already hidden.
	 */
	public void hidePopWnd() {

		if (mPopWnd != null && mPopWnd.isShowing()) {
			mPopWnd.dismiss();
		}
	}

	/**
	 * Each view is null-checked, so a field that is still null is skipped. INVISIBLE keeps the
	 * space the views take in the layout, whereas GONE would not.
	 */
	private void hidePopRadioTitle() {
		if (mAboutSuboBtn != null) {
			mAboutSuboBtn.setVisibility(View.INVISIBLE);
		}
		if (mCuratorSpeechBtn != null) {
			mCuratorSpeechBtn.setVisibility(View.INVISIBLE);
		}
		if (mOpenGuideBtn != null) {
			mOpenGuideBtn.setVisibility(View.INVISIBLE);
		}

		if (mAboutSuboBtnDivide != null) {
			mAboutSuboBtnDivide.setVisibility(View.INVISIBLE);
		}
		if (mCuratorSpeechBtnDivide != null) {
			mCuratorSpeechBtnDivide.setVisibility(View.INVISIBLE);
		}
		if (mOpenGuideBtnDivide != null) {
			mOpenGuideBtnDivide.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Besides showing the titles again, this checks the about button so it is the selected tab
	 * each time they reappear.
	 */
	private void showPopRadioTitle() {
		if (mAboutSuboBtn != null) {
			mAboutSuboBtn.setChecked(true);
			mAboutSuboBtn.setVisibility(View.VISIBLE);
		}
		if (mCuratorSpeechBtn != null) {
			mCuratorSpeechBtn.setVisibility(View.VISIBLE);
		}
		if (mOpenGuideBtn != null) {
			mOpenGuideBtn.setVisibility(View.VISIBLE);
		}

		if (mAboutSuboBtnDivide != null) {
			mAboutSuboBtnDivide.setVisibility(View.VISIBLE);
		}
		if (mCuratorSpeechBtnDivide != null) {
			mCuratorSpeechBtnDivide.setVisibility(View.VISIBLE);
		}
		if (mOpenGuideBtnDivide != null) {
			mOpenGuideBtnDivide.setVisibility(View.VISIBLE);
		}
	} 
}
