/*
 * onCreate builds an ImageFetcher sized to the screen with its own cache folder, reads the scene
 * list again and loads the chosen scene's full picture into the single view.
 */
package com.sellalin.dlengjing;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.sellalin.dlengjing.data.SceneImageInfo;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;

/**
 * Full picture of one scene of the photo wall. "extra_image" is the index into the scene list
 * that MuseumSceneActivity shows, read here from its saved copy.
 */
public class ImageDetailActivity extends SearchableActivity {

	private static final String SCENE_DIR_URL = "http://content.photo-archive.example/xml/SceneList/";
	private static final String IMAGE_CACHE_DIR = "imagesImageDetailActivity";

	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_image_layout);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// One eighth of the heap; setMemCacheSizePercent rejects anything outside 0.05 to 0.8.
		cacheParams.setMemCacheSizePercent(this, 0.125f);
		// The screen size is the requested size, so the picture is decoded no smaller than the
		// screen in either dimension, as far as the original allows.
		mImageFetcher = new ImageFetcher(this, dm.widthPixels, dm.heightPixels);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		int index = getIntent().getIntExtra("extra_image", 0);
		ArrayList<SceneImageInfo> scenes = XmlParser.readSceneImageInfo(null, SCENE_DIR_URL + "index.xml", false, true);
		// A missing list or an out-of-range index loads nothing and leaves the view as the layout
		// set it.
		if (scenes != null && index >= 0 && index < scenes.size()) {
			mImageFetcher.loadImage(SCENE_DIR_URL + scenes.get(index).mRealPicName, (ImageView) findViewById(R.id.single_img));
		}
	}
}
