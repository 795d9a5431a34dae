/*
 * Builds a query URL by appending each map entry as key=value after a '?', joining entries with
 * '&'. Only the values are URL-encoded as UTF-8; keys are appended as given, and pairs come out in
 * the map's iteration order.
 */
package com.sellalin.dlengjing.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RequestWrap {
	public final static String WEB_CONNECT_FLAG = "=";
	public final static String WEB_START_CONNECT_FLAG = "?";
	public final static String WEB_DIVIDER_FLAG = "&";
	public final static String WEB_REQUEST_CHARSET = "UTF-8";

	public static String getEncodeUrlQuery(String url,
			HashMap<String, String> paramHashMap) {

		String encodedUrl = null;
		StringBuffer sBuf = new StringBuffer();
		Set<String> paramKeyValue = paramHashMap.keySet();
		int count = 0;
		for (Iterator<String> iterator = paramKeyValue.iterator(); iterator
				.hasNext();) {
			String paramKey = iterator.next();
			String paramValue = paramHashMap.get(paramKey);
			// The count tells the first pair, which gets no leading '&', from all the later ones.
			if (0 == count) {
				try {
					sBuf.append(paramKey + WEB_CONNECT_FLAG
							+ URLEncoder.encode(paramValue, WEB_REQUEST_CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return encodedUrl;
				}
			} else {
				try {
					sBuf.append(WEB_DIVIDER_FLAG + paramKey
							+ WEB_CONNECT_FLAG
							+ URLEncoder.encode(paramValue, WEB_REQUEST_CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return encodedUrl;
				}
			}
			count++;
		}

		encodedUrl = url + WEB_START_CONNECT_FLAG + sBuf.toString();
		return encodedUrl;
	}
}
