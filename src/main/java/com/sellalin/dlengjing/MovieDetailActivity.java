/*
 * Plays the video whose address arrives in the VIDEO_URL intent extra in a VideoView with a
 * standard MediaController. The loading layout is hidden once the player is prepared, and the
 * progress view is hidden when playback completes or fails. Background music follows the shared
 * MuseumApplication.isBehind flag, set in onPause and cleared in onResume, but here the service is
 * stopped in onStop.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;

/**
 * Title: MovieDetailActivity
 * Description: 视频播放页面
 */
public class MovieDetailActivity extends BaseActivity {

	/**
	 * Keys of the intent extras this screen reads.
	 */
	public static final String VIDEO_URL = "video";
	public static final String TITLE = "title";

	private String title = null;
	private String videoUrl = null;
	private VideoView videoView = null;

	private LinearLayout ll = null;
	private MediaController controller = null;

	private View myProcess = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);

		// Precondition: the starting intent must carry a VIDEO_URL extra, because the value goes
		// straight into Uri.parse.
		videoUrl = this.getIntent().getStringExtra(VIDEO_URL);
		title = this.getIntent().getStringExtra(TITLE);
		videoView = (VideoView) this.findViewById(R.id.videoView);
		MyLog.LogI("videoUrl==================videoUrl", videoUrl);
		ll = (LinearLayout) this.findViewById(R.id.loading_layout);
		myProcess = this.findViewById(R.id.myProcess);
		controller = new MediaController(this);
		// Playback really begins here. The earlier start() call only records that VideoView should
		// play as soon as the media is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				ll.setVisibility(View.GONE);
				mp.start();
			}
		});

		videoView.isPlaying();
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.start();

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				myProcess.setVisibility(View.GONE);

			}
		});

	
		// Returning false lets VideoView show its default error dialog, and the player then calls
		// the completion listener.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				myProcess.setVisibility(View.GONE);

				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断程序与后台的连接情况, 前台
		MuseumApplication.isBehind = false;
		// 启动音乐播放
		if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			this.startService(new Intent(this, MusicService.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;

	}

	/**
	 * Android calls onStop on this activity after the next activity's onResume. When the user
	 * moves within the app that onResume has already cleared isBehind and the music continues;
	 * when the app goes to the background the flag is still set and the music stops.
	 */
	protected void onStop() {
		super.onStop();

		if (MuseumApplication.isBehind) {
			this.stopService(new Intent(this, MusicService.class));
		}
	}
}
