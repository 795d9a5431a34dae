/*
 * Hosts the app's five screens as tabs in a TabHost and switches between them from a row of radio
 * buttons. onCreate reads any new-version details from the launching intent, builds one intent per
 * screen and registers the buttons. It then adds the tabs, checks the home button, and offers an
 * update if the passed version is higher. The lifecycle methods share the background flag with the
 * tab screens to start or stop the music service, and onDestroy releases the XML helper, image
 * cache and database.
 */
package com.sellalin.dlengjing;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.fedorvlasov.lazylist.Utils;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.UpdateUtil;
import com.sellalin.dlengjing.utils.XmlHelper;

public class MuseumMainActivity extends TabActivity
		implements
			CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "MuseumMainActivity";
	
	/***新版本名称**/
	String newVersionName;
	/**新版本号**/
	String newVersionCode;
	/**下载路径**/
	String newVersionPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log(TAG, "onCreate()");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tabs_layout);
		
		// These extras may be absent; versionCompare then finds a null code and shows no dialog.
		newVersionName=getIntent().getStringExtra("newVersionName");
		newVersionCode=getIntent().getStringExtra("newVersionCode");
		newVersionPath=getIntent().getStringExtra("newVersionPath");
		

		mHomeIntent = new Intent(this, SuzhouMuseumActivity.class); // 苏州博物馆
		mEventIntent = new Intent(this, EventListActivity.class); // 活动
		mExhibitionIntent = new Intent(this, MuseumExhibitionActivity.class);
		mClassifiedShowIntent = new Intent(this,
				MuseumClassifiedExhibitionActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);

		((RadioButton) findViewById(R.id.radioButtonSuzhou))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButtonStorage))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButtonExhibition))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButtonGallery))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButtonActivities))
				.setOnCheckedChangeListener(this);

		// The tabs must exist before the home button is checked, because checking it fires
		// onCheckedChanged, which selects a tab by tag.
		setupIntents();
		((RadioButton) findViewById(R.id.radioButtonSuzhou)).setChecked(true);
		versionCompare();
	}

	/**
	 * Builds a tab with an empty label, an icon drawable and the screen intent as content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String label, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(label,
				getResources().getDrawable(resIcon)).setContent(content);
	}

	private TabHost mHost;

	private Intent mHomeIntent, mEventIntent, mExhibitionIntent,
			mMoreIntent, mClassifiedShowIntent;

	/**
	 * Tag to screen mapping: suzhou is the home screen, test the exhibition list, exhibition_room
	 * the classified exhibition, activities the event list and more the more screen.
	 */
	private void setupIntents() {

		mHost = getTabHost();
		mHost.addTab(buildTabSpec("suzhou", "",
				R.drawable.img_home, mHomeIntent));
		mHost.addTab(buildTabSpec("test", "",
				R.drawable.img_storage, mExhibitionIntent));
		mHost.addTab(buildTabSpec("exhibition_room",
				"", R.drawable.img_exhibition,
				mClassifiedShowIntent));
		mHost.addTab(buildTabSpec("activities", "",
				R.drawable.img_event, mEventIntent));
		mHost.addTab(buildTabSpec("more", "", R.drawable.img_more,
				mMoreIntent));
	}

	/**
	 * Radio buttons report both checking and unchecking, and only the newly checked one switches
	 * tabs. Before switching, an open popup on the home screen is hidden.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (getCurrentActivity() instanceof SuzhouMuseumActivity) {
				((SuzhouMuseumActivity) getCurrentActivity()).hidePopWnd();
			}
			switch (buttonView.getId()) {
				case R.id.radioButtonSuzhou :
					mHost.setCurrentTabByTag("suzhou");
					break;
				case R.id.radioButtonStorage :
					mHost.setCurrentTabByTag("test");
					break;
				case R.id.radioButtonExhibition :
					mHost.setCurrentTabByTag("exhibition_room");
					break;
				// The gallery button opens the activities tab (event list), and the activities
				// button opens the more tab.
				case R.id.radioButtonGallery :
					mHost.setCurrentTabByTag("activities");
					break;
				case R.id.radioButtonActivities :
					mHost.setCurrentTabByTag("more");
					break;
				default :
					break;
			}
		}

	}

	@Override
	protected void onPause() {
		Utils.log(TAG, "onPause()");
		super.onPause();
		// Marks the app as in the background; a tab screen or another app activity that resumes
		// clears it before this onStop runs.
		MuseumApplication.isBehind = true;
	}

	@Override
	protected void onResume() {
		Utils.log(TAG, "onResume()");
		super.onResume();
		MuseumApplication.isBehind = false;
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			startService(new Intent(this, MusicService.class));
		}
	}

	@Override
	protected void onStop() {
		Utils.log(TAG, "onStop()");
		// Music stops only if nothing in the app resumed after this pause.
		if (MuseumApplication.isBehind) {
			stopService(new Intent(this, MusicService.class));
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Utils.log(TAG, "onDestroy()");
		super.onDestroy();
		// Shared singletons are released when the tab host ends.
		XmlHelper.getInstance(this).destroy();
		ImageCacheManager.cleanupCache();
		DataBaseAdapter.getInstance(this).close();
	}

	/**
	 * 版本对比
	 */
	public void versionCompare() {
		/***初始化包管理器***/
        PackageManager manager = getPackageManager(); 
        try
		{
        	/*****管理器包信息******/
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			/****获取程序版本号********/
			String oldVersionCode = info.versionName;
			System.out.println("newVersionPath:"+newVersionPath);
			/***检查版本*****/
			if(newVersionCode!=null && !newVersionCode.equals("")
					&& Double.parseDouble(oldVersionCode)<Double.parseDouble(newVersionCode))
			{
				new AlertDialog.Builder(this)
	            .setTitle(R.string.new_version)
	            .setMessage(getString(R.string.findNewVersion)+newVersionName+","+getString(R.string.isUpdateVersion))
	            .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/***下载最新版本****/
						UpdateUtil uu = new UpdateUtil(MuseumMainActivity.this);
						uu.downFile(newVersionPath);

					}
				}
				).setPositiveButton(R.string.cancel_label , new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
				 	}
				}).show();
			}
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
}
