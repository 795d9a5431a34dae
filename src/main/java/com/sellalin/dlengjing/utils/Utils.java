/*
 * Independent static helpers that keep no state between calls.
 */
package com.sellalin.dlengjing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class Utils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isSysNetAvailable(Application app) {
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static View getLayoutView(int layout, Activity activity) {
		// With a null root, the layout_ attributes on the layout's top element are not applied
		// until the view is added to a parent with its own params.
		return activity.getLayoutInflater().inflate(layout, null);
	}

	/**
	 * Ray casting: a horizontal ray from the point crosses the polygon's edges an odd number of
	 * times when the point is inside.
	 */
	public static boolean isPolygonContainPoint(PointF point, PointF[] polygon) {
		boolean inside = false;
		// j trails i by one and starts at the last vertex, so every edge, including the closing
		// one, is tested once; an empty polygon returns false.
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			PointF a = polygon[i];
			PointF b = polygon[j];
			// Only edges that straddle the point's height pass the first test, so b.y - a.y is
			// never 0 in the division. The second test asks whether the crossing lies to the right
			// of the point. For example, with the square (0,0),(10,0),(10,10),(0,10) and the point
			// (5,5), the right edge crosses at x 10 > 5 and flips inside, while the left edge at x
			// 0 does not, so the result is true; the point (15,5) flips nothing.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * A null button text leaves that button out.
	 */
	public static Dialog createAlertDialog(Context context, String title,
			String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		// The dialog is only built; the caller shows it.
		return builder.create();
	}
}
