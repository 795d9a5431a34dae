/*
 * Base for the app's screens. It keeps the shared connectivity receiver from
 * APNBroadcastReceiver.getInit() registered from onCreate or onRestart until onStop, and gives
 * subclasses toast helpers and Weibo result callbacks.
 */
package com.sellalin.dlengjing.utils;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.receive.APNBroadcastReceiver;
import com.weibo.net.WeiboException;

public class BaseActivity extends FragmentActivity {
	/**
	 * Called after Weibo authorization; BrowserActivity overrides it to show a success toast and
	 * close.
	 */
	public void performIDAuthed() {
		// do nothing here, just override it in subclass
	}
		
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		IntentFilter ift = new IntentFilter();
		ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(APNBroadcastReceiver.getInit(), ift);
	}
	
	public void showTips(String tips){
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the result and closes the screen in one step.
	 */
	public void onComplete(String result) {
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		this.finish();
	}

	public void onError(WeiboException error) {
		Toast.makeText(this, String.format(getString(R.string.send_failed) + ":%s", error.getMessage()), Toast.LENGTH_LONG).show();
	}
	
	// onStop unregistered the receiver; a screen that comes back registers it again.
	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter ift = new IntentFilter();
		ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(APNBroadcastReceiver.getInit(), ift);
	}

	@Override
	protected void onStop() {
		// Every stop unregisters, paired with the registration in onCreate or onRestart;
		// unregistering a receiver that is not registered throws, and that case is ignored.
		try {
			unregisterReceiver(APNBroadcastReceiver.getInit());
		} catch (Exception e) {
			// Not registered
		}
		super.onStop();
	}
}
