/*
 * Shows a three-column grid of relic thumbnails and names chosen by the ids in the grid_ids extra,
 * with the grid_title extra as heading. Relic data is read from index.xml in the local relic cache
 * directory through XmlHelper, and image paths point into that same directory. Tapping the first
 * cell opens RelicDetailActivity. The lifecycle methods share MuseumApplication.isBehind with the
 * other screens to keep background music playing across screen changes and stop it when the app
 * leaves the foreground.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalin.dlengjing.adapter.GridViewAdapter;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.XmlHelper;

import java.util.ArrayList;
import java.util.Vector;

public class RelicGridActivity extends BaseActivity {

    private GridView mGrid;
    private Button mBtnBack;
    private TextView mTitle;
    private String[] mElemIndexes;
    private Vector<String> mImages = new Vector<String>();
    private Vector<String> mNames = new Vector<String>();
    private Vector<String> mFiles = new Vector<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relic_grid_layout);
        mGrid = (GridView)findViewById(R.id.gridView_relic);
        mTitle = (TextView)findViewById(R.id.tv_grid_title);
        Intent i = getIntent();
        if (i != null) {
        	mElemIndexes = i.getStringArrayExtra("grid_ids");
        	String title = i.getStringExtra("grid_title");
        	if (title != null) {
        		mTitle.setText(title);
        	}
        }
        
        // The XML has to be read into XmlHelper first, because getRelicListInfo returns the list
        // parsed by that call.
        XmlHelper.getInstance(this).readRelicListInfo(ImageCacheManager.getCacheRelicDir()+"/index.xml");
        ArrayList<RelicListElem> relicElemList = XmlHelper.getInstance(this).getRelicListInfo();
        String path = ImageCacheManager.getCacheRelicDir() + "/";
        
        // Without grid_ids or with an empty index no adapter is set and the grid stays empty,
        // though it still gets its layout and listeners below.
        if (mElemIndexes != null && relicElemList.size() > 0) {
        	      	
        	// Cells follow the order of grid_ids, not the XML order. The break keeps only the
        	// first match for each id, and ids with no match are skipped. Images, names and files
        	// are always added together, so the arrays stay aligned by position.
        	for (int j=0; j<mElemIndexes.length; j++) {
        		for(int k=0; k<relicElemList.size(); k++) {
        			RelicListElem relicUnit = relicElemList.get(k);
        			if (relicUnit != null && relicUnit.mIndex.equals(mElemIndexes[j])) {
        				mImages.add(path + relicUnit.mImgName);
        				mNames.add(relicUnit.mName);
        				mFiles.add(relicUnit.mRemoteSrcName);
        				break;
        			}
        		}
        	}
        	
            // The two arrays come from Vectors filled in step, so cell n shows image n with name
            // n.
            GridViewAdapter adapter = new GridViewAdapter(this,
                    0, mImages.toArray(new String[mImages.size()]),
                                mNames.toArray(new String[mNames.size()]));
            mGrid.setAdapter(adapter);
        	
        }
   
 
        // Layout and the tap listener are set whether or not an adapter was attached above.
        mGrid.setNumColumns(3);
        //设置组件垂直间距
        mGrid.setVerticalSpacing(20);
        //设置组件水平间距
        mGrid.setHorizontalSpacing(10);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	
                // Only the first cell reacts to a tap. It opens RelicDetailActivity with its
                // relic's package.
                if (arg2== 0) {
                    Intent i = new Intent(RelicGridActivity.this, RelicDetailActivity.class);
                    i.putExtra("remote_file", mFiles.get(0));
                    startActivity(i);
                }
            }
       });
       mBtnBack = (Button)findViewById(R.id.btn_back);
       mBtnBack.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               RelicGridActivity.this.finish();
          }  
       });
    }

	@Override
	protected void onResume() {
		super.onResume();		
		// isBehind is cleared on resume and set on pause. When another screen of the app opens,
		// its onResume runs before this screen's onStop and clears the flag, so music keeps
		// playing; only when no app screen resumes does onStop see true and stop MusicService.
		MuseumApplication.isBehind = false;
		// Music is started only when the stored music setting read through DataBaseAdapter is on.
		if(DataBaseAdapter.getInstance(this).isMusicOn()) {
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
		if(MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
	}
}
