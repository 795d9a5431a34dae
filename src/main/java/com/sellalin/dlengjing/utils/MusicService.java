/*
 * A started service whose only job is the music: onStartCommand starts it unless it already plays,
 * onDestroy stops it, and binding is refused by returning null. START_NOT_STICKY keeps the system
 * from restarting it after killing the process.
 */
package com.sellalin.dlengjing.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sellalin.dlengjing.R;

/**
 * Plays the background music through Music while it runs. Every screen starts it when it comes
 * to the front with music on, and stops it when the app goes behind.
 */
public class MusicService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the music already plays leaves it running.
		if (!Music.isPlaying()) {
			Music.play(this, R.raw.bg_music);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Music.stop(this);
		super.onDestroy();
	}
}
