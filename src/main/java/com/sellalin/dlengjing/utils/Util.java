/*
 * Splits a string on a literal separator, not a regex, trimming each piece and keeping empty
 * pieces.
 */
package com.sellalin.dlengjing.utils;

import java.util.ArrayList;

public class Util{
	
	public static ArrayList<String> splitTrimString(String w, String s) {
	    if (w == null) throw new NullPointerException();
	    if ((s == null) || (s.length() < 1)) throw new IllegalArgumentException();
	    ArrayList<String> result = new ArrayList<String>();
	    int start = 0, end = w.length(), delta = s.length();
	    do {
	        int pos;
	        pos = w.indexOf(s, start); if (pos < 0) pos = end;
	        result.add(w.substring(start, pos).trim());
	        if (pos == end) return result;
	        start = pos + delta;
	    } while (start != end);
	    result.add("");
	    return result;
	}

	
}
