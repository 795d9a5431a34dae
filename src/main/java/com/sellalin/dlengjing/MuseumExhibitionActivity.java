/*
 * Shows the exhibition halls as a list. An index document is parsed by XmlParser into relic
 * groups: with no network it is read without downloaded bytes, and otherwise it is fetched over
 * HTTP while a loading dialog shows. showList turns each group into a row with a thumbnail address
 * and text in both languages. The row adapter draws these rows through a shared ImageFetcher.
 * Tapping a row opens the relic list for that group's ids, and the lifecycle methods pause and
 * clear the fetcher and start or stop the music service through a shared background flag.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.RelicClassificationItem;
import com.sellalin.dlengjing.data.RelicGroup;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MuseumExhibitionActivity extends SearchableActivity {
	/**
	 * Cache directory name passed to ImageCacheParams for this screen's thumbnails.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbsMuseumExhibitionActivity";

	/**
	 * Loads row thumbnails at the item width and height dimensions; the adapter uses it, and the
	 * lifecycle methods pause, resume and clear it.
	 */
	private ImageFetcher mImageFetcher;

	private ListView mList;
	/**
	 * Set once in onCreate from the default locale, where any language other than zh counts as
	 * English; it picks which title goes to the relic list.
	 */
	private boolean isEnglish = false;
	private Button mBtnSetting;
	private Dialog mDialog;
	/**
	 * Number of network requests still waiting; the loading dialog is dismissed only when a
	 * finished request brings it to zero or below.
	 */
	private int mShowCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.exhibition_layout);
		String language = Locale.getDefault().getLanguage();
		MyLog.LogI(
				"================able====================",
				Locale.getDefault().getLanguage());
		MyLog.LogI("able=======able", language);
		// For example a locale language of en or fr sets English, while zh in any letter case
		// keeps Chinese.
		if (language.equalsIgnoreCase("zh")) {
			isEnglish = false;
		} else {
			isEnglish = true;
		}
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				MuseumExhibitionActivity.this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(MuseumExhibitionActivity.this,
				0.125f); // Set memory cache to 12.5% of app memory

		// Fetched bitmaps are sized to the list item dimensions, and the placeholder drawable
		// shows until each one arrives.
		mImageFetcher = new ImageFetcher(MuseumExhibitionActivity.this,
				getResources().getDimensionPixelSize(
						R.dimen.GuanCangItemWidth), getResources()
						.getDimensionPixelSize(R.dimen.GuanCangItemHeight));
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		ImageButton searcher = (ImageButton) this
				.findViewById(R.id.img_btn_search);
		searcher.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doSearchRelic();
			}
		});
        mList = (ListView) this.findViewById(R.id.exhibition_list);
        mBtnSetting = (Button) findViewById(R.id.btn_setting);
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MuseumExhibitionActivity.this, SettingActivity.class);
				startActivity(i);
			}
		});
        
        // Without a network the index is read with no downloaded bytes; showList runs at once only
        // if the parser returns groups, and otherwise the list stays empty.
        if (!Utils.isSysNetAvailable(getApplication())) {
			MyLog.LogI("没有网络馆藏======", "馆藏======");
			mRelicGroups = XmlParser
					.readFile(
							null,
							"http://app.sellalin.com/xml/ExhibitionHall/index.xml",
							false, true);
			if (mRelicGroups != null) {
				for (RelicGroup re : mRelicGroups) {
					System.out.println("aaa");
					System.out.println(re.mImgName);
				}
			}
			if (mRelicGroups != null) {
				showList();
			}
		} else {
			MyLog.LogI("有网络的馆藏", "有网络的馆藏");
			// Pairs with the increment below. Each finished request lowers the count and closes
			// the dialog at zero, even when the result is null, so a failed download still removes
			// the spinner and leaves the list empty.
			new HttpTask(new HttpTask.OnSimpleHttpComplete() {

				@Override
				public void simpleComplete(byte[] result) {
					decreaseShowCount();
					if (getShowCount() <= 0) {
						dismissNetLoadingDialog();
					}
					if (result != null) {
						mRelicGroups = XmlParser
								.readFile(
										result,
										"http://app.sellalin.com/xml/ExhibitionHall/index.xml",
										true, false);
						if (mRelicGroups != null) {
							showList();
						}
					}
				}
			}).sendGetRequest(
					"http://app.sellalin.com/xml/ExhibitionHall/index.xml");
			// The counter and dialog are set up after the request is handed off; the callback
			// above is what undoes both.
			increaceShowCount();
			this.showNetLoadingDialog();
		}

	}

	/**
	 * Parsed groups in index order; showList reads them to build rows, and the click listener
	 * reads them again by row position.
	 */
	private ArrayList<RelicGroup> mRelicGroups;

	/**
	 * Builds a fresh adapter from mRelicGroups, so it is only called once that list is non-null;
	 * null groups are skipped and produce no row.
	 */
	private void showList() {
		ArrayList<RelicClassificationItem> listElems = new ArrayList<RelicClassificationItem>();
		for (int i = 0; i < mRelicGroups.size(); i++) {
			RelicGroup group = mRelicGroups.get(i);
			if (group != null) {
				RelicClassificationItem item = new RelicClassificationItem(
						group.mTitle, group.mIntroText, 0);
				// The thumbnail address is the exhibition folder plus the group's image name, and
				// the fetcher loads it in getView.
				item.mFileUrl = "http://app.sellalin.com/xml/ExhibitionHall/"
						+ group.mImgName;

				item.mIntroductionTextEN = group.mIntroTextEn;
				item.mTitleEN = group.mTitleEN;
				listElems.add(item);
			}
		}
		mAdapter = new RelicShowListAdapter(MuseumExhibitionActivity.this,
				listElems);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The tapped position selects the group. Its relic ids are copied into a String array
			// and sent with a title in the language chosen in onCreate.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MuseumExhibitionActivity.this,
						RelicListActivity.class);
				ArrayList<String> locList = mRelicGroups.get(arg2).mRelicIds;

				String[] ids = locList.toArray(new String[locList.size()]);
				if (isEnglish) {
					intent.putExtra("grid_title",
							mRelicGroups.get(arg2).mTitleEN);
				} else {
					intent.putExtra("grid_title", mRelicGroups.get(arg2).mTitle);
				}
				intent.putExtra("grid_ids", ids);
				startActivity(intent);
			}
		});
	}

	private RelicShowListAdapter mAdapter;

	/**
	 * Adapter over the built items; it keeps the list it was given, and clear empties and drops
	 * that list on destroy.
	 */
	private class RelicShowListAdapter extends BaseAdapter {
		private Context mContext;

		public RelicShowListAdapter(Context context,
				List<RelicClassificationItem> items) {
			this.mContext = context;
			this.mInflator = LayoutInflater.from(mContext);
			this.mItems = items;
		}

		private LayoutInflater mInflator;
		private List<RelicClassificationItem> mItems;

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int arg0) {
			return mItems.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through a ViewHolder kept in the view tag, so findViewById runs only when
		 * a new row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflator.inflate(
						R.layout.storage_list_item_layout, null);
				holder = new ViewHolder();
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.img_classification);
				holder.mainTextView = (TextView) convertView
						.findViewById(R.id.tv_introduction_text);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_classification_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imgView.setScaleType(ImageView.ScaleType.FIT_XY);

			// A row without a thumbnail address keeps whatever image its recycled view last
			// showed.
			if (mItems.get(position).mFileUrl != null) {
				mImageFetcher.loadImage(mItems.get(position).mFileUrl,
						holder.imgView);
			}

			// The language is read again for every row instead of using isEnglish, so the text
			// follows the current locale.
			String language = Locale.getDefault().getLanguage();
			if (language.equalsIgnoreCase("zh")) {
				String introTxt = mItems.get(position).mIntroductionText;
				// Intro text longer than 11 characters is cut to its first 9 plus three dots, so a
				// 15-character text shows as 12 characters. Texts of 11 characters or fewer show
				// whole.
				if (introTxt.length() > 11) {
					introTxt = introTxt.substring(0, 9);
					introTxt += "...";
				}
				holder.mainTextView.setText(introTxt);
				holder.titleView.setText(mItems.get(position).mTitle);
			} else {
				String introTxt = mItems.get(position).mIntroductionTextEN;
				if (introTxt.length() > 11) {
					introTxt = introTxt.substring(0, 9);
					introTxt += "...";
				}
				holder.mainTextView.setText(introTxt);
				holder.titleView.setText(mItems.get(position).mTitleEN);
			}

			return convertView;
		}

		/**
		 * Empties the list and drops the reference; onDestroy calls it.
		 */
		public void clear() {
			if (mItems != null) {
				mItems.clear();
				mItems = null;
			}
		}

		class ViewHolder {
			ImageView imgView;
			TextView mainTextView;
			TextView titleView;
		}
	}

	/**
	 * Counter helpers for outstanding requests, used around the HttpTask in onCreate.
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
	 * Creates the dialog on first use and reuses it afterwards. Back can cancel it, and the empty
	 * cancel listener adds nothing beyond closing it.
	 */
	public void showNetLoadingDialog() {
		if (mDialog == null) {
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

	public boolean isShowingNetLoadingDialog() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Only logs when the dialog was never created or is already hidden, so both the request
	 * callback and onDestroy can call it.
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
		dismissNetLoadingDialog();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mImageFetcher.clearCache();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Background loads are told to stop early and the cache is cleared while hidden. onResume
		// clears the flag and notifies the adapter, so visible rows ask for their images again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.clearCache();
		// Set on pause and cleared by whichever app screen resumes next, so onStop stops the music
		// only when no other screen of the app has come forward.
		MuseumApplication.isBehind = true;

	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		MuseumApplication.isBehind = false;
		// The music setting is read from the database on every resume, so turning it on in the
		// settings screen takes effect on return.
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
	}

}
