/*
 * Lists relics chosen by the grid_ids extra, each with a thumbnail, a name and an intro in Chinese
 * or English by the device locale, and opens RelicDetailActivity for the tapped row. The relic
 * index comes from XmlParser.mRelicListItems when already filled; otherwise it is downloaded with
 * HttpTask while a loading dialog shows, or, without network, read through XmlParser with no
 * downloaded bytes. showList filters the index into relicItems, which the inner ListViewAdapter
 * shares as its own list. Thumbnails load from the server through ImageFetcher, whose tasks and
 * cache follow pause, resume and destroy.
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
import com.sellalin.dlengjing.data.RelicListAdapterItem;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelicListActivity extends SearchableActivity {
	
	private ListView mList;
	private ListViewAdapter adapter;
	private Button mBtnBack;
    private TextView mTitle;
    private String[] mElemIndexes;
	private ImageFetcher mImageFetcher;
	private ArrayList<RelicListAdapterItem> relicItems = new ArrayList<RelicListAdapterItem>();

	private static final String IMAGE_CACHE_DIR = "thumbsRelicListActivity";
	
	private Dialog mDialog;
	private int mShowCount = 0;
	
	private boolean isEnglish = false;

	static private final String TAG = "RelicListActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relic_list_layout);

		// isEnglish becomes true for any default language other than Chinese, for example en or
		// fr.
		if (!Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			isEnglish = true;
		}

		mList = (ListView)findViewById(R.id.listview_relic);
		mTitle = (TextView)findViewById(R.id.tv_grid_title);
		mBtnBack = (Button)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton searcher = (ImageButton) findViewById(R.id.img_btn_search);
		searcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doSearchRelic();
				
			}
		});
		
		Intent i = getIntent();
		if (i != null) {
			mElemIndexes = i.getStringArrayExtra("grid_ids");
			String title = i.getStringExtra("grid_title");
			if (title != null) {
				mTitle.setText(title);
			}
		}
		
		// The memory cache gets 0.125 of the app's memory, and fetched bitmaps are sized to the
		// list item width and height dimensions.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.125f);
		mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.RelicListItemWidth),
				 getResources().getDimensionPixelSize(R.dimen.RelicListItemHeight));
		// Each row shows empty_photo until its own thumbnail arrives.
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
				
		// An index already held by XmlParser from an earlier load is reused with no network
		// request.
		if (XmlParser.mRelicListItems.size() <= 0) {
			if(Utils.isSysNetAvailable(this.getApplication())) {
				new HttpTask(new HttpTask.OnSimpleHttpComplete() {

					@Override
					public void simpleComplete(byte[] result) {
						// Each finished request lowers the count, and the dialog closes only when
						// none is left; with one request the count goes from 1 to 0 and the dialog
						// is dismissed.
						decreaseShowCount();
						if (getShowCount() <= 0) {
							dismissNetLoadingDialog();
						}
						
						if (result != null) {
							// The downloaded bytes are parsed against the index address; a null
							// result leaves the list without an adapter.
							ArrayList<RelicListElem> relicElemList = XmlParser.readRelicListInfo(result, "http://app.sellalin.com/xml/WenwuList/index.xml", true, false);
							// After onDestroy the list and its view are gone, so nothing is shown.
							if (relicElemList != null && mList != null) {
								showList(relicElemList);
							}
						}
					}
					
				}).sendGetRequest("http://app.sellalin.com/xml/WenwuList/index.xml");
				
				// The count is raised and the dialog shown for the request just sent; its callback
				// lowers the count again.
				increaceShowCount();
				
				showNetLoadingDialog();
			}
			else {
				// Without network the index is read through XmlParser with no downloaded bytes,
				// and the list is shown only if that yields at least one relic.
				ArrayList<RelicListElem> relicElemList = XmlParser.readRelicListInfo(null, "http://app.sellalin.com/xml/WenwuList/index.xml", false, true);
				if (relicElemList != null && relicElemList.size() > 0) {
					showList(relicElemList);
				}
			}
		}
		else {
			showList(XmlParser.mRelicListItems);
		}
		
		
	}
	
	/**
	 * Walks grid_ids in order and takes the first index entry with each id, so rows follow the
	 * order of grid_ids and ids with no entry give no row. Items are appended to relicItems, which
	 * the new adapter renders directly.
	 */
	private void showList(ArrayList<RelicListElem> relicElemList) {
		if (mElemIndexes != null && relicElemList.size() > 0) {
        	      	
        	for (int j=0; j<mElemIndexes.length; j++) {
        		for(int k=0; k<relicElemList.size(); k++) {
        			RelicListElem relicUnit = relicElemList.get(k);
        			if (relicUnit != null && relicUnit.mIndex.equals(mElemIndexes[j])) {
        				RelicListAdapterItem item = new RelicListAdapterItem();
        				// Thumbnail addresses join the server folder that holds index.xml with the
        				// entry's image file name.
        				item.mImgFullPath = "http://app.sellalin.com/xml/WenwuList/" + relicUnit.mImgName;
        				item.mImgName = relicUnit.mName;
        				item.mImgNameEn = relicUnit.mNameEn;
        				item.mImgIntro = relicUnit.mIntro;
        				item.mImgIntroEn = relicUnit.mIntroEn;
        				item.mRemoteZipFile = relicUnit.mRemoteSrcName;
        				relicItems.add(item);
        				
        				break;
        			}
        		}
        	}
        	
        }
        
        adapter = new ListViewAdapter(RelicListActivity.this, relicItems);
        mList.setAdapter(adapter);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	
            	Intent i = new Intent(RelicListActivity.this, RelicDetailActivity.class);
    			// arg2 is the row position, which indexes relicItems because the adapter renders
    			// that same list in the same order.
    			i.putExtra("remote_file", relicItems.get(arg2).mRemoteZipFile);
    			
    			MyLog.LogI("=======================", relicItems.get(arg2).mRemoteZipFile);
    			startActivity(i);
            }
       });
	}
	
	/**
	 * mShowCount counts requests still pending, so the loading dialog stays up until all of them
	 * finish.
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
		// The dialog is built once and reused on later calls; cancelling just closes it, since the
		// cancel listener does nothing.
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
		else {
			return false;
		}
		
	}
	
	public void dismissNetLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// clean empties the list shared with relicItems; setting mList to null below makes a late
		// HTTP callback skip showList.
		if (adapter != null) {
			adapter.clean();
		}
		
		if (mList != null) {
			mList.setAdapter(null);
			mList = null;
		}
		
		if (adapter != null) {
			adapter.clean();
			adapter = null;
		}
		if (relicItems != null) {
			relicItems.clear();
			relicItems = null;
		}
				
		
		MyLog.LogI("cleanup executed");
		mImageFetcher.clearCache();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While paused, pending image loads exit early and the memory cache is cleared; onResume
		// turns loading back on and refreshes the adapter so visible rows request their images
		// again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.clearCache();
		MuseumApplication.isBehind = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		// A following app screen clears isBehind in its onResume before onStop runs here, so music
		// stops only when the app leaves the foreground.
		MuseumApplication.isBehind = false;
		if(DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
	}
	
	

	/**
	 * Renders rows from mItems, which is the activity's relicItems list object itself, so changes
	 * to either show in both.
	 */
	private class ListViewAdapter extends BaseAdapter{
		private Context mContext;
		private List<RelicListAdapterItem> mItems;
		private LayoutInflater mInflator;
		
		public ListViewAdapter(Context c, List<RelicListAdapterItem> items) {
			mContext = c;
			mItems = items;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the item; the tap listener reads relicItems
			// by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; its texts are overwritten on every call.
			if (convertView == null) {
				convertView = mInflator.inflate(R.layout.relic_general_list_item, null);
			}
			
			// The language is checked per row on each call: a Chinese locale gets mImgName and
			// mImgIntro, any other gets the English fields.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
				((TextView)convertView.findViewById(R.id.textview_title)).setText(mItems.get(position).mImgName);
				((TextView)convertView.findViewById(R.id.textview_intro)).setText(mItems.get(position).mImgIntro);
			}
			else {
				((TextView)convertView.findViewById(R.id.textview_title)).setText(mItems.get(position).mImgNameEn);
				((TextView)convertView.findViewById(R.id.textview_intro)).setText(mItems.get(position).mImgIntroEn);
			}
			
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.img_relic);
			final String fullPathImg = mItems.get(position).mImgFullPath;
			// ImageFetcher loads the picture into the view asynchronously; rows without a path get
			// no load call.
			if (fullPathImg != null) {
				mImageFetcher.loadImage(fullPathImg, imageView);
			}
			return convertView;
		}
		
		/**
		 * Clearing mItems also empties the activity's relicItems, since both hold the same list; a
		 * second call finds null and does nothing.
		 */
		public void clean() {
			if (mItems != null) {
				mItems.clear();
				mItems = null;
				
			}
		}
		
	}
}
