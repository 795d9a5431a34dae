/*
 * Plays one sound at a time through a single static MediaPlayer shared by the whole process. Each
 * play overload first stops and releases the current player, then creates and starts a new one
 * from a resource or a URI. mUriPath records the path given to the three-argument play, so
 * isPausing can tell whether that track is the one loaded. Queries return 0 or false when no
 * player exists.
 */
package com.sellalin.dlengjing.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class Music {
	
	private static MediaPlayer mp = null;
	private static String mUriPath = "";

	/**
	 * 加载声音文件
	 * @param context
	 * @param resource
	 */
	public static void play(Context context,int resource){
		stop(context);
		mp = MediaPlayer.create(context,resource);
		mUriPath = "";
		if(mp == null){
			Log.e("Music", "MediaPlay creation failed");
		}else{
			startAudio();
		}	
	}
	
	private static void startAudio()
	{
		if(mp!=null)
		{
			mp.start();
		}
	}
	
	public static int getDuration()
	{
		int iTime= 0;
		if(mp!=null)
		{
			iTime = mp.getDuration();
		}
		return iTime;
	}
	
	
	public static boolean isPlaying()
	{
		return mp != null && mp.isPlaying();
	}
	
	public static boolean isPausing(String uriPath)
	{		
		boolean bReturn = false;
		// True when a player exists, its position is past 0 and the path matches the one recorded.
		// isPlaying is not checked, so a track that is still playing also counts.
		if (mp != null && mp.getCurrentPosition() != 0 && uriPath != null && mUriPath != null )
		{
			if (uriPath.equals(mUriPath))
			{
				bReturn = true;
			}
		}
		return bReturn;
	}
	
	public static int getCurrTime()
	{
		int iTime = 0;
		if(mp != null)
		{
			iTime = mp.getCurrentPosition();
		}
		return iTime;
	}
	
	public static void seekTo(int position)
	{
		if(mp != null && mp.isPlaying())
		{
			// position is a percentage of the duration: 50 on a 200 000 ms track seeks to 100 000
			// ms. The call does nothing unless the track is playing.
			mp.seekTo((int)(0.01f*position* mp.getDuration()));
		}		
	}
	
	//加载内存声音文件
	public static void play(Context context,Uri uri){
		stop(context);
		// MediaPlayer.create returns null on failure, and startAudio then does nothing.
		mp = MediaPlayer.create(context, uri);
		startAudio();
	}
	
	public static void play(Context context,Uri uri, String uriPath){
		stop(context);		
		mp = MediaPlayer.create(context, uri);
		mUriPath = uriPath;
		startAudio();
	}
	
	public static void rePlay() {
		if(mp != null){
			mp.start();
		}
	}
	
	/**
	 * 停止播放并释放资源
	 */
	public static void stop(Context context){
		// A released player cannot be reused, so the reference is cleared and the play methods
		// build a new one.
		if(mp!=null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * 暂停播放
	 */
	public static void pause(Context context){
		if(mp!=null){
			mp.pause();
		}
	}
}
