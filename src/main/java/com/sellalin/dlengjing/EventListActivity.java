/*
 * Loads a list of museum events, shows those that fall in one month, and lets the user open an
 * event's detail screen by tapping it. When the network is up, HttpTask fetches the event XML and
 * its callback parses it. When it is down, XmlParser is called with no data and different flags.
 * Either way, parsed entries become EventListItemData in mDataItems, and showList builds the
 * adapter for the current month. CalendarCtrl then calls onDateChanged to refilter. A counter and
 * a lazily built dialog keep the loading indicator open while requests are pending, and the
 * lifecycle methods drive the image fetcher, MuseumApplication.isBehind and the music service.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.EventListItemData;
import com.sellalin.dlengjing.data.NewEventItemInfo;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;
import com.sellalin.dlengjing.widget.CalendarCtrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class EventListActivity extends SearchableActivity implements
		CalendarCtrl.DateChangedListener {

	private CalendarCtrl mCalendar;
	private ListView mEventList;
	private MuseumEventNewAdapter mEventAdapter;
	/**
	 * Holds every parsed event, and the image names in it gain a URL prefix in showList; it is set
	 * only after a parse returns entries, which is also the only path that creates mEventAdapter.
	 */
	private ArrayList<EventListItemData> mDataItems;
	private static final String IMAGE_CACHE_DIR = "thumbsEventListActivity";
	private ImageFetcher mImageFetcher;
	private ImageButton mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_layout);
		System.out.println("this.getClass().getName():"
				+ this.getClass().getName());
		mCalendar = (CalendarCtrl) findViewById(R.id.calendar_ctrl);
		mCalendar.setDateChangedListener(this);

		this.mSearchBtn = (ImageButton) findViewById(R.id.img_btn_search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doSearchRelic();
			}
		});

		this.mEventList = (ListView) this.findViewById(R.id.event_list);

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.125f); // Set memory cache to
															// 12.5% of app memory

		mImageFetcher = new ImageFetcher(this, getResources()
				.getDimensionPixelSize(R.dimen.NewsListItemHeight),
				getResources().getDimensionPixelSize(R.dimen.NewsListItemHeight));
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// The request is started first and the counter raised after, so the callback's decrement
		// balances this increment.
		if (Utils.isSysNetAvailable(this.getApplication())) {
			new HttpTask(new HttpTask.OnSimpleHttpComplete() {
				@Override
				public void simpleComplete(byte[] data) {
					// The counter drops before the check, so the dialog closes only once every
					// pending request has finished.
					decreaseShowCount();
					if (getShowCount() <= 0)// 防止loading dialog提前被关闭
						dismissNetLoadingDialog();

					// On null data or a failed parse the dialog still closes, but no adapter is
					// built, so later date changes are ignored.
					if (data != null) {
						Vector<NewEventItemInfo> mEventItems;
						mEventItems = XmlParser
								.readEventConfig(
										data,
										"http://app.museum.example/xml/newNewsList/index.xml",
										true, false);
						if (mEventItems != null) {
							mDataItems = getEventTitlesInfo(mEventItems);
							showList();
						}
					}
				}
			}).sendGetRequest("http://app.museum.example/xml/newNewsList/index.xml");
			increaceShowCount();
			showNetLoadingDialog();
		} else {
			Vector<NewEventItemInfo> mEventItems;
			mEventItems = XmlParser.readEventConfig(null,
					"http://app.museum.example/xml/newNewsList/index.xml", false, true);
			if (mEventItems != null) {
				mDataItems = getEventTitlesInfo(mEventItems);
				showList();
			}
		}
	}

	/**
	 * Produces one list item per parsed entry, in the same order, with an empty first constructor
	 * argument and the remaining fields copied one by one; an empty vector gives an empty list.
	 */
	public ArrayList<EventListItemData> getEventTitlesInfo(
			Vector<NewEventItemInfo> mEventItems) {
		ArrayList<EventListItemData> listItems = new ArrayList<EventListItemData>();

		for (int i = 0; i < mEventItems.size(); i++) {
			NewEventItemInfo info = mEventItems.get(i);
			EventListItemData listData = new EventListItemData("",
					info.mSummary, info.mSummaryEn, info.mDate);

			listData.addr = info.mAddr;
			listData.imgFileFullName = info.mBkgImageNameOfTitle;
			listData.time = info.mTime;
			listData.addr_En = info.mAddr_EN;
			listData.time_En = info.mTime_En;
			listData.index = info.id;
			listData.like = info.like;
			listData.reservation = info.reservation;

			listItems.add(listData);
		}
		return listItems;
	}

	/**
	 * Prefixes each image name in place with the folder URL, so "a.jpg" becomes
	 * ".../newNewsList/a.jpg"; the adapter is then built for today's month only.
	 */
	private void showList() {
		for (EventListItemData data : mDataItems) {
			data.imgFileFullName = "http://app.museum.example/xml/newNewsList/"
					+ data.imgFileFullName;
		}

		System.out.println(mDataItems.size() + "size");
		String currYear = String.valueOf(Calendar.getInstance().get(
				Calendar.YEAR));
		// For month index 2 this gives "3", which roundMonth pads to "03" before it is joined to
		// the year.
		String currMonth = String.valueOf(Calendar.getInstance().get(
				Calendar.MONTH) + 1); // Calendar.MONTH starts at 0
		mEventAdapter = new MuseumEventNewAdapter(EventListActivity.this,
				filterEventData(currYear + roundMonth(currMonth)));
		mEventList.setAdapter(mEventAdapter);
		mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is looked up in the adapter's current filtered list, not
				// mDataItems, so the index sent matches the row the user tapped.
				Intent intent = new Intent();
				intent.putExtra("item_index",
						mEventAdapter.getNewItems().get(arg2).index);
				System.out.println(mEventAdapter.getNewItems().get(arg2).index
						+ "WHYYY");
				intent.setClass(EventListActivity.this,
						EventDetailActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Pads a one-digit month to two digits so the filter key always has the same width: "7"
	 * becomes "07" and "11" stays "11".
	 */
	private String roundMonth(String selMonth) {
		if (selMonth.length() == 1) {
			selMonth = '0' + selMonth;
		}
		return selMonth;
	}

	/**
	 * Builds the same year-plus-two-digit-month key that showList uses; before the first
	 * successful load mEventAdapter is null and the call does nothing.
	 */
	@Override
	public void onDateChanged(String selYear, String selMonth) {
		selMonth = roundMonth(selMonth);
		String selDate = selYear + selMonth;
		if (mEventAdapter != null) {
			mEventAdapter.setNewItems(filterEventData(selDate));
			mEventAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps events whose date text contains the key anywhere, so a key of the year followed by
	 * "03" matches any date string that holds that sequence; it returns an empty list when nothing
	 * matches.
	 */
	private ArrayList<EventListItemData> filterEventData(String selDate) {
		ArrayList<EventListItemData> currItems = new ArrayList<EventListItemData>();

		for (EventListItemData data : mDataItems) {
			if (data.date.contains(selDate)) {
				currItems.add(data);
			}
		}

		return currItems;

	}

	// Number of pending requests that keep the loading dialog open
	private int mShowCount = 0;

	/**
	 * Paired with decreaseShowCount in the HTTP callback; getShowCount decides when the dialog may
	 * close.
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

	private Dialog mDialog;

	/**
	 * Creates the dialog once and reuses it afterwards; it can be cancelled with back, and its
	 * cancel listener is empty, so cancelling does not touch the counter.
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
		if (mDialog != null && mDialog.isShowing())
			return true;
		else
			return false;

	}

	/**
	 * Dismisses only a showing dialog, so repeated calls are harmless; the log line is written
	 * every time.
	 */
	public void dismissNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}

	/**
	 * Empties the image cache as the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.LogI("cleanup executed");
		mImageFetcher.clearCache();
	}

	/**
	 * Marks the app as in the background for onStop and tells the fetcher to abandon pending work
	 * before clearing its cache.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.clearCache();
	}

	/**
	 * Undoes the onPause flags and redraws the rows so images cleared on pause are loaded again;
	 * music restarts only when the stored setting is on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MuseumApplication.isBehind = false;

		mImageFetcher.setExitTasksEarly(false);

		if (mEventAdapter != null) {
			mEventAdapter.notifyDataSetChanged();
		}

		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));
		}

	}

	/**
	 * Stops music only if onPause set isBehind and no onResume has cleared it since.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (MuseumApplication.isBehind)
			stopService(new Intent(this, MusicService.class));
	}

	/**
	 * Renders the filtered events; the list is held by reference, and setNewItems replaces it, so
	 * callers must follow with notifyDataSetChanged as onDateChanged does.
	 */
	public class MuseumEventNewAdapter extends BaseAdapter {

		private Context mContext;
		private List<EventListItemData> mEventItems;
		private LayoutInflater mInflator;
		boolean isEnglish = false;

		public MuseumEventNewAdapter(Context context,
				List<EventListItemData> items) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
			mEventItems = items;
			// "zh" selects the Chinese fields and "en" the English ones; any other language leaves
			// isEnglish false, so it also shows the Chinese fields.
			String language = Locale.getDefault().getLanguage();
			MyLog.LogI("================able====================", language);
			MyLog.LogI("able=======able", language);
			if (language.equalsIgnoreCase("zh")) {
				isEnglish = false;
			} else if (language.equalsIgnoreCase("en")) {
				isEnglish = true;
			}
		}

		public void setNewItems(List<EventListItemData> newItems) {
			mEventItems = newItems;
		}

		public List<EventListItemData> getNewItems() {
			return mEventItems;
		}

		@Override
		public int getCount() {
			return mEventItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mEventItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates a row only when no recycled view is given; otherwise it reuses the holder
		 * stored in the view's tag, so the findViewById calls run once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflator.inflate(
						R.layout.event_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.img_event_item);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.event_title);
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.addrTextView = (TextView) convertView
						.findViewById(R.id.text_addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EventListItemData data = mEventItems.get(position);
			if (isEnglish == false) {
				holder.titleTextView.setText(data.summary);
				holder.timeTextView.setText(data.time);
				holder.addrTextView.setText(data.addr);
			}

			else if (isEnglish == true) {
				// A missing English text leaves the field empty, as in a new row, not the text a
				// recycled row showed before.
				if (data.summary_en != null)
					holder.titleTextView.setText(data.summary_en);
				else
					holder.titleTextView.setText("");
				if (data.time_En != null)
					holder.timeTextView.setText(data.time_En);
				else
					holder.timeTextView.setText("");

				if (data.addr_En != null) {
					holder.addrTextView.setText(data.addr_En);

				} else {
					holder.addrTextView.setText("");
				}

			}

			// Starts an asynchronous load into the row's image view; a null name shows the
			// unknown_cover placeholder instead.
			if (data.imgFileFullName != null) {
				mImageFetcher.loadImage(data.imgFileFullName, holder.image);
			} else {
				holder.image.setImageResource(R.drawable.unknown_cover);
			}

			return convertView;
		}

		/**
		 * Caches the four child views of a row so recycled rows skip the lookups.
		 */
		class ViewHolder {
			ImageView image;
			TextView titleTextView;
			TextView timeTextView;
			TextView addrTextView;
		}
	}

}
