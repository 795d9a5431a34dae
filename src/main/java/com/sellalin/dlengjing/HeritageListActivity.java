/*
 * Lists the relics read from the cached relic index.xml, highlighting the one that matches the
 * grid ids passed in the intent. The list is scrolled near that row and the row flickers until the
 * user scrolls. Tapping a row opens the relic detail screen with that relic's remote file name.
 * Leaving by the back button or the back key returns RESULT_OK to the caller. Music follows the
 * same resume, pause and stop flag as the other screens.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.Utils;
import com.sellalin.dlengjing.adapter.HeritageListViewAdapter;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.HeritageListAdapterItem;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.XmlHelper;

import java.util.ArrayList;

public class HeritageListActivity extends SearchableActivity {
	private ArrayList<HeritageListAdapterItem> relicItems = new ArrayList<HeritageListAdapterItem>();
	private HeritageListViewAdapter adapter;
	private ListView mList;
	private String[] mElemIndexes;
	private TextView mTitle;	// 显示标题
	private Button mBtnBack;

	private static final String TAG = "RelicListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heritage_list_layout);
		
		mList = (ListView) findViewById(R.id.listviewHeritage);
		mTitle = (TextView)findViewById(R.id.tv_grid_title);
		mBtnBack = (Button)findViewById(R.id.btn_back);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		
		Intent i = getIntent();
		if(i != null){
			// Rows are built only when "grid_ids" is present; without it, or with an empty array,
			// the list stays empty.
			mElemIndexes = i.getStringArrayExtra("grid_ids");
			String title = i.getStringExtra("grid_title");
			if(title != null)
				mTitle.setText(title);
		}
		
		int selectIndex = 0;
		// The index is parsed into XmlHelper's shared instance first, and getRelicListInfo then
		// reads that parsed result.
		XmlHelper.getInstance(this).readRelicListInfo(ImageCacheManager.getCacheRelicDir() + "/index.xml");
		ArrayList<RelicListElem> relicElemList = XmlHelper.getInstance(this).getRelicListInfo();
		String path = ImageCacheManager.getCacheRelicDir() + "/";
		if(mElemIndexes != null){
			if(relicElemList.size() > 0){
				// Every relic is added once, on the pass of the first requested id. The row of a
				// relic matching a requested id is selected and flickers.
				for(int j=0;j<mElemIndexes.length;j++){
					for(int z=0;z<relicElemList.size();z++){
						RelicListElem relicUnit = relicElemList.get(z);
			  			if(relicUnit !=null) {
			  				HeritageListAdapterItem mAdapterItem = new HeritageListAdapterItem();
			  				
			  				mAdapterItem.mImgFullPath = path + relicUnit.mImgName;
			  				mAdapterItem.mImgName = relicUnit.mName;
			  				mAdapterItem.mImgIntro = relicUnit.mIntro;
			  				mAdapterItem.mRemoteZipFile = relicUnit.mRemoteSrcName;
			  				
			  				if(j == 0)
			  					relicItems.add(mAdapterItem);
			  				
			  				// When several requested ids match, the last one checked wins, since
			  				// each match overwrites selectIndex with its position z in the relic
			  				// list.
			  				if(relicUnit.mIndex.equals(mElemIndexes[j])){
			  					selectIndex = z;
			  				}
			  			}
					}
				}
			}
		}
		
		adapter = new HeritageListViewAdapter(HeritageListActivity.this, relicItems);
		mList.setAdapter(adapter);
		
		// Subtracting three leaves rows above the highlighted one. When the result is negative,
		// the list scrolls to selectIndex itself.
		int position = selectIndex-3;
		// For example, selectIndex 5 scrolls to row 2, while selectIndex 2 gives -1 and scrolls to
		// row 2 itself.
		if(position<0){
			position = selectIndex;
		}
		
		mList.setSelection(position);
		adapter.setFlickerIndex(selectIndex);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a drag, stops the highlight
				// flicker.
				adapter.stopFlicker();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(HeritageListActivity.this, RelicDetailActivity.class);
				// The position indexes relicItems, the same list the adapter was given.
				i.putExtra("remote_file", relicItems.get(position).mRemoteZipFile);
				HeritageListActivity.this.startActivity(i);
				
			}});
		
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)  
        {   
        	Intent i = new Intent();
    		// The back key, unlike the on-screen back button, puts a "grid_ids" extra in the
    		// result. Only the back key is handled here; other keys fall through to the
    		// superclass.
    		i.putExtra("grid_ids", "BB");
    		setResult(RESULT_OK, i);
            finish();   
            System.out.println("OOOOOOKKK");   
            ret = true;
        }  
        
        if(!ret) 
        	ret = super.onKeyDown(keyCode, event);   
        
        return ret;
    }      
	
	@Override
	protected void onDestroy() {
		// References are released in order: the adapter is detached from the list before it is
		// cleaned and the item list emptied.
		mList.setAdapter(null);
		mList = null;
		adapter.clean();
		adapter = null;
		relicItems.clear();
		relicItems = null;
		super.onDestroy();
		Utils.log(TAG, "cleanup executed");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing the flag here keeps the previous screen's onStop from stopping the music when
		// moving between screens.
		MuseumApplication.isBehind = false;
		
		if (DataBaseAdapter.getInstance(this).isMusicOn()){
	    	startService(new Intent(this, MusicService.class));
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (MuseumApplication.isBehind){
			stopService(new Intent(this, MusicService.class));
		}
	}
}
