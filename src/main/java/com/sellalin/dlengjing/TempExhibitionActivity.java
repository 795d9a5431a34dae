/*
 * Shows the list of temporary exhibitions. When a network is available it loads an XML index over
 * the network; otherwise it asks XmlParser for the same index with no downloaded data. onCreate
 * sets up the image fetcher and the search and settings buttons, then takes one of two paths.
 * Online, it sends the GET request, counts it in mShowCount and shows a loading dialog. Offline,
 * it reads the groups directly. Both paths end in showList once mRelicGroups is non-null. showList
 * builds one language-specific item per group for the inner adapter, and a tap opens
 * RelicListActivity with that group's relic ids and title.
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

public class TempExhibitionActivity extends SearchableActivity {

	private ListView mList;
	private ImageFetcher mImageFetcher;
	private Button mBtnSetting;

	private RelicShowListAdapter mAdapter;
	private Dialog mDialog;
	/**
	 * Set once in onCreate from the default locale; it decides which title and intro text showList
	 * and the click handler use.
	 */
	private boolean isEnglish = false;
	
	/**
	 * 临时展览下载数据计数（未完成的网络请求数量）
	 */
	private int mShowCount = 0;

	/**
	 * Groups parsed from the index; null until parsing returns a list, and tapped list positions
	 * index into it.
	 */
	private ArrayList<RelicGroup> mRelicGroups;
	/**
	 * Folder name passed to ImageCacheParams, giving this screen its own thumbnail cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbsTempExhibitionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temp_exhibition_layout);
		
		String language = Locale.getDefault().getLanguage();
		MyLog.LogI("=========able========", language);
		// Any language other than zh, compared ignoring case, counts as English: en or fr set the
		// flag, zh and ZH do not.
		if(!language.equalsIgnoreCase("zh")){
			isEnglish = true;
		}
		ImageCache.ImageCacheParams cacheParams =
				new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.125f); // Set memory cache to 12.5% of app memory

		// Thumbnails are decoded to the list item's width and height dimensions, and empty_photo
		// shows until each image arrives.
		this.mImageFetcher = new ImageFetcher(this,
				this.getResources().getDimensionPixelSize(R.dimen.GuanCangItemWidth),
				this.getResources().getDimensionPixelSize(R.dimen.GuanCangItemHeight));
		this.mImageFetcher.setLoadingImage(R.drawable.empty_photo);

		this.mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		ImageButton searcher = (ImageButton)this.findViewById(R.id.img_btn_search);
		searcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TempExhibitionActivity.this.doSearchRelic();
			}
		});

		this.mList = (ListView)this.findViewById(R.id.exhibition_list);

		mBtnSetting = (Button) this.findViewById(R.id.btn_setting);

		mBtnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TempExhibitionActivity.this, SettingActivity.class);
				TempExhibitionActivity.this.startActivity(i);
			}
		});


		// Online path: the callback runs after the request finishes, decrements the counter and
		// parses the bytes. Offline path: reads the same index URL with null data and the two
		// flags reversed.
		if(Utils.isSysNetAvailable(getApplication())) {
			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {

				@Override
				public void simpleComplete(byte[] data) {
					// The counter drops before the data check, so the dialog closes even when data
					// is null or parsing yields nothing; with one request the count goes from 1 to
					// 0 and the dialog is dismissed.
					decreaseShowCount();

					if(getShowCount() <= 0) {
						dismissNetLoadingDialog();
					}
					if(data != null) {
						mRelicGroups = XmlParser.readFile(data, "http://app.exhibit.example/xml/TmpExhibitionHall/index.xml", true,false);


						if(mRelicGroups != null) {
							
							for (int i = 0; i < mRelicGroups.size(); i++) {   
								MyLog.LogI("TempEN=================TempEN", mRelicGroups.get(i).mIntroTextEn);
								MyLog.LogI("Temp=================Temp", mRelicGroups.get(i).mIntroText);
								MyLog.LogI("TempEN=================TempEN", mRelicGroups.get(i).mTitle);
								MyLog.LogI("Temp=================Temp", mRelicGroups.get(i).mTitleEN);
								MyLog.LogI("==============================", "=====================================");
							}   
							showList();
						}
					}
				}
			});

			task.sendGetRequest("http://app.exhibit.example/xml/TmpExhibitionHall/index.xml");
			// The request is counted and the dialog shown right after sending, pairing this
			// increment with the callback's decrement.
			increaceShowCount();
			showNetLoadingDialog();
		} else {
			mRelicGroups = XmlParser.readFile(null, "http://app.exhibit.example/xml/TmpExhibitionHall/index.xml", false,true);
			if(mRelicGroups != null) {
				showList();
			}
		}
	}

	/**
	 * 根据语言生成列表项并显示展览列表
	 */
	private void showList() {
		// Items get their text in the active language here, so the adapter can read the same
		// fields for either language.
		ArrayList<RelicClassificationItem> listElems = new ArrayList<RelicClassificationItem>();

		RelicGroup group;
		
		for(int i = 0; i < mRelicGroups.size(); ++i) {
			group = mRelicGroups.get(i);
			// Null groups are skipped, so listElems can hold fewer entries than mRelicGroups.
			if(group != null) {
				
				if(isEnglish){
					MyLog.LogI("英文=====临时展览", "true or  false ?==="+isEnglish);
					
					MyLog.LogI("英文=====临时展览", "true or  false ?==="+group.mTitleEN);
					MyLog.LogI("英文=====临时展览", "true or  false ?==="+group.mIntroTextEn);
					

					RelicClassificationItem itemEn = new RelicClassificationItem(group.mTitleEN, group.mIntroTextEn, 0);
					// The image URL is the index folder plus the group's image name; the adapter
					// loads it through mImageFetcher.
					itemEn.mFileUrl = "http://app.exhibit.example/xml/TmpExhibitionHall/" + group.mImgName;
					listElems.add(itemEn);
				}else{
					
					MyLog.LogI("中文=====临时展览", "true or  false ?==="+isEnglish);
					
					MyLog.LogI("英文=====临时展览", "true or  false ?==="+group.mTitle);
					MyLog.LogI("英文=====临时展览", "true or  false ?==="+group.mIntroText);
					

					RelicClassificationItem item = new RelicClassificationItem(group.mTitle, group.mIntroText, 0);
					item.mFileUrl = "http://app.exhibit.example/xml/TmpExhibitionHall/" + group.mImgName;
					listElems.add(item);
				}
			}
		}

		this.mAdapter = new RelicShowListAdapter(TempExhibitionActivity.this, listElems);
		
		for(RelicClassificationItem item : listElems){
			System.out.println("=======Title================="+item.mTitle);
			System.out.println("=======TitleEN================="+item.mTitleEN);
			System.out.println("=======IntroductionText================="+item.mIntroductionText);
			System.out.println("=======IntroductionTextEN================="+item.mIntroductionTextEN);
		}
		
		this.mList.setAdapter(this.mAdapter);

		this.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				Intent intent = new Intent(TempExhibitionActivity.this, RelicListActivity.class);
				// The tapped position indexes mRelicGroups directly, and that group's id list is
				// copied into a String array for the grid_ids extra.
				ArrayList<String> locList = mRelicGroups.get(postion).mRelicIds;
				String[] ids = new String[locList.size()];

				ids = locList.toArray(ids);
				
				for(int i = 0 ; i < ids.length ; i++){
					System.out.println("============ids================="+ids[i]+"");
				}
				
				intent.putExtra("grid_ids", ids);
				
				// The title extra follows the same language choice as the list rows.
				if(isEnglish){
					intent.putExtra("grid_title", mRelicGroups.get(postion).mTitleEN);
				}else{
					intent.putExtra("grid_title", mRelicGroups.get(postion).mTitle);
				}
				
				TempExhibitionActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Counts outstanding requests: the onCreate request increments it and its callback decrements
	 * it.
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
	 * 显示加载对话框
	 */
	public void showNetLoadingDialog() {

		// The dialog is built on the first call and reused afterwards; the back key can cancel it,
		// and cancelling triggers nothing else.
		if (mDialog == null) {
			mDialog = new Dialog(TempExhibitionActivity.this,
					R.style.loading_progress_dialog_style);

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

	/**
	 * True only when the dialog exists and is currently on screen.
	 */
	public boolean isShowingNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissNetLoadingDialog() {
		// The guard makes this a no-op before the dialog exists or after it has closed, which lets
		// onDestroy call it unconditionally.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps its window from outliving the activity; after that the
		// adapter's items are dropped and the image cache is cleared.
		dismissNetLoadingDialog();
		if(this.mAdapter != null) {
			mAdapter.clear();
		}
		this.mImageFetcher.clearCache();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Image tasks are told to exit early while paused; onResume turns them back on.
		this.mImageFetcher.setExitTasksEarly(true);
		this.mImageFetcher.clearCache();
		// When the next activity's onResume clears this flag, as this class's onResume does,
		// Android runs it before this activity's onStop, so music keeps playing across screens.
		MuseumApplication.isBehind = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing the rows lets their thumbnails load again now that image tasks are allowed to
		// run.
		this.mImageFetcher.setExitTasksEarly(false);
		if(this.mAdapter != null) {
			this.mAdapter.notifyDataSetChanged();
		}
		MuseumApplication.isBehind = false; 
		// The music service is started on every resume while the database setting is on.
		if(DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Music stops only if isBehind is still true, meaning no activity resumed between this
		// onPause and this onStop.
		if(MuseumApplication.isBehind) 
		{
			stopService(new Intent(this, MusicService.class));	
		}
		
	}
	
	/**
	 * Binds items to storage_list_item_layout rows, reusing recycled views through ViewHolder tags
	 * and loading thumbnails with the activity's mImageFetcher.
	 */
	private class RelicShowListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflator;
		private List<RelicClassificationItem> mItems;

		public RelicShowListAdapter(Context context, List<RelicClassificationItem> items) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its three views are looked up once; recycled rows take
			// their holder from the tag.
			if(convertView == null) {
				convertView = mInflator.inflate(R.layout.storage_list_item_layout, null);
				holder = new ViewHolder();
				holder.imgView = (ImageView)convertView.findViewById(R.id.img_classification);
				holder.mainTextView = (TextView)convertView.findViewById(R.id.tv_introduction_text);
				holder.titleView = (TextView)convertView.findViewById(R.id.tv_classification_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The image is requested only when the item has a URL; showList sets one for every
			// item.
			if(mItems.get(position).mFileUrl != null) {
				mImageFetcher.loadImage(mItems.get(position).mFileUrl, holder.imgView);
			}


			// Both branches set the same fields, because the text was already chosen by language
			// when showList built the items.
			if(isEnglish){
				MyLog.LogI("这是英文的适配器", "这是英文的适配器");

				holder.mainTextView.setText(mItems.get(position).mIntroductionText);
				holder.titleView.setText(mItems.get(position).mTitle);

			}else{

				MyLog.LogI("这是中文的适配器", "这是中文的适配器");

				holder.mainTextView.setText(mItems.get(position).mIntroductionText);		
				holder.titleView.setText(mItems.get(position).mTitle);


			}
			return convertView;
		}

		/**
		 * Empties the list and drops the reference; onDestroy calls this.
		 */
		public void clear() {
			if(mItems != null) {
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
}
