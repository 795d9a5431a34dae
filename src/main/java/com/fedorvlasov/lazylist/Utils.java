/*
 * A static forwarder that hands log messages to the app's MyLog helper.
 */
package com.fedorvlasov.lazylist;

import com.sellalin.dlengjing.utils.MyLog;

public class Utils
{
	/**
	 * Logs the message at info level under tag.
	 */
	public static void log(String tag, String message)
	{
		MyLog.LogI(tag, message);
	}
}
