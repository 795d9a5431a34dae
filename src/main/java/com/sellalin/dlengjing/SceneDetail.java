/*
 * Shows the cached scene pictures full screen in a Gallery, listed from index.xml in the scene
 * cache directory through XmlHelper and opened at the position in the sel_image extra, 0 by
 * default. The adapter is detached on destroy, and the pause, resume and stop methods share
 * MuseumApplication.isBehind with the other screens to keep music playing across screen changes.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;

import com.sellalin.dlengjing.adapter.ImageCachedAdapter;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.SceneImageInfo;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.XmlHelper;

import java.util.ArrayList;

/**
 * 场景 
 */
public class SceneDetail extends BaseActivity {
	
	private ArrayList<SceneImageInfo> mSceneImageItems;
	private String[] mImages;
	private Gallery mImageFlow;
	private ImageCachedAdapter mAdapter;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.scene_detail);
		// Fullscreen flags hide the status bar; the title bar was already removed before
		// setContentView.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mImageFlow = (Gallery)findViewById(R.id.viewflow);
		
		mSceneImageItems = XmlHelper.getInstance(this).readSceneImageInfo(ImageCacheManager.getCacheSceneDir()+"/index.xml");
		String path = ImageCacheManager.getCacheSceneDir()+"/";
		
	    int itemSize = mSceneImageItems.size();
		// With an empty index no adapter is set, so the gallery stays empty.
		if(itemSize > 0){
			mImages = new String[itemSize];

	        for (int i=0; i<itemSize; i++) {
				// Picture paths join the scene cache directory with each entry's file name, for
				// example a.jpg gives the directory plus /a.jpg, in index order so positions match
				// sel_image.
				mImages[i] = path + mSceneImageItems.get(i).mRealPicName;
	        }
	        int initPos = 0;
	       	// 场景的index 用来设置进入的时候定位好.
		   Intent i = getIntent();
		       if (i != null) {
		    	   initPos = i.getIntExtra("sel_image", 0);
		       }
				
			mAdapter = new ImageCachedAdapter(this, mImages);
	        mImageFlow.setAdapter(mAdapter);
	        // setSelection runs after setAdapter so the chosen position exists in the gallery.
	        mImageFlow.setSelection(initPos);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The adapter is detached from the gallery before super.onDestroy runs.
		mImageFlow.setAdapter(null);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MuseumApplication.isBehind = false;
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
		// Music stops only if no other app screen resumed and cleared isBehind after this one
		// paused.
		if(MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
	}
}
