/*
 * Holds a point list and parses a "x,y;x,y" string into two-int arrays; getPosList returns a new
 * list and leaves pointStr and points untouched.
 */
package com.sellalin.dlengjing.data;

import android.util.Log;

import java.util.ArrayList;

/**
 * it means the point position
 */
public class ChartItemPoint {
	public String pointStr = null;
	public ArrayList<int[]> points = new ArrayList<int[]>();

	public ArrayList<int[]> getPosList(String p_str) {
		ArrayList<int[]> posList = new ArrayList<int[]>();
		String[] p1 = p_str.split(";");
		for (int i = 0; i < p1.length; i++) {
			String[] pos = p1[i].split(",");

			int[] pos_point = new int[2];
			// For example, "10,20;5" yields only [10,20]: the part "5" is logged and skipped,
			// while a non-numeric field makes Integer.valueOf throw.
			if (pos.length == 2) {
				pos_point[0] = Integer.valueOf(pos[0]);
				pos_point[1] = Integer.valueOf(pos[1]);
				posList.add(pos_point);
			} else {
				Log.i("position point error", "position is wrong in " + i);
			}
		}
		return posList;
	}

}
