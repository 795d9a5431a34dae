/*
 * Launcher screen that does start-up work and then hands over to the splash screen. It clears the
 * stored prompt flag. It starts the push DaemonService unless the stored push setting is something
 * other than "1", which is also the default. On first run it saves a device identifier. Then it
 * opens FlashActivty and finishes itself so it does not stay in the back stack.
 */
package com.sellalin.dlengjing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.tuisong.DaemonService;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.StoreShareValue;

public class Main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StoreShareValue.putBoolean("is_show_prompt", false, this, StoreShareValue.SAVE_FILE_NAME);
		
		// The default "1" means the service starts when no push setting has been saved yet.
		String istuisong = StoreShareValue.getString(StoreShareValue.SAVE_KEY_TUISONG, "1", getApplication(), StoreShareValue.SAVE_FILE_NAME);
		if(istuisong.equals("1")){
			Intent i = new Intent();
			i.setClass(this,DaemonService.class);
			startService(i);
		}
		//获取设备唯一标识
		String str = StoreShareValue.getString(StoreShareValue.SAVE_KEY_DEVICE_ID, null, getApplication(), StoreShareValue.SAVE_FILE_NAME);
		// An identifier is generated and saved only when none is stored or the stored one is
		// empty, so later launches reuse it.
		if(str == null || str.length() <= 0){
			str = StoreShareValue.getSerialNumber();
			StoreShareValue.putString(StoreShareValue.SAVE_KEY_DEVICE_ID, str, getApplication(), StoreShareValue.SAVE_FILE_NAME);
		}
		
		startActivity(new Intent().setClass(this, FlashActivty.class));
        finish();
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		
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
