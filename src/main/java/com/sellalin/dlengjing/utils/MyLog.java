/*
 * Wraps android.util.Log at info level with overloads for common value types, using the tag DEBUG
 * when none is given. Log appends text to a process-wide buffer. It then either writes the whole
 * buffer to the app's private log.txt through Properties, or shows the text as a short toast in
 * the centre of the screen.
 */
package com.sellalin.dlengjing.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MyLog
{
	private static final String LOGE_DEBUG_TAG = "DEBUG";
	/**
	 * Grows for the life of the process. Each save writes all the text gathered so far, not just
	 * the newest entry.
	 */
	private static StringBuffer logData = new StringBuffer();

	/**
	 * Set by every Log call and used by save, so save depends on Log having run first.
	 */
	private static Context context;

	public static void Log(String slog, Context con, boolean bImmediately)
	{
		context = con;
		logData.append(slog);
		if (bImmediately)
		{
			save();
		} else
		{
			Toast to = Toast.makeText(con, slog.toString(), Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
	}

	private static boolean save()
	{
		boolean bResult = false;
		Properties properties = new Properties();
		properties.put("logTxt", logData.toString());
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE replaces the file each time. Properties.store escapes the text and
			// writes header comment lines before it. Failures are swallowed and save returns
			// false.
			fos = context.openFileOutput("log.txt",
					Context.MODE_PRIVATE);
			properties.store(fos, "");
			bResult = true;
		} catch (FileNotFoundException e)
		{
		} catch (IOException e)
		{
		} finally
		{
			IOUtilities.closeStream(fos);
		}
		return bResult;
	}

	public static void LogI(String tag, String s)
	{
		Log.i(tag, s);
	}
	
	public static void LogI(String tag, boolean b)
	{
		Log.i(tag, "" + b);
	}
	
	public static void LogI(String tag, float i)
	{
		Log.i(tag, "" + i);
	}
	public static void LogI(String tag, int i)
	{
		Log.i(tag, "" + i);
	}

	public static void LogI(String s)
	{
		Log.i(LOGE_DEBUG_TAG, s);
	}

	public static void LogI(byte[] s)
	{
		Log.i(LOGE_DEBUG_TAG, new String(s));
	}
	public static void LogI(String tag, byte[] s)
	{
		// Bytes are decoded with the platform default charset.
		Log.i(tag, s==null ? "Null Value" : new String(s));
	}
	
	public static void LogI(int i)
	{
		Log.i(LOGE_DEBUG_TAG, "" + i);
	}
	
	public static void LogPrint(String s)
	{
		System.out.println(s);
	}
	
	/**
	 * object must not be null, since toString is called on it directly.
	 */
	public static void LogI(Object object)
	{
		Log.i(LOGE_DEBUG_TAG, object.toString());
	}
	
}
