/*
 * Derives alternate-speed audio addresses, and decides from a publish date whether such versions
 * exist.
 */
package com.melreren.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PlayUtil {
	public static String getSlowVoiceUrl(String url) {
		// Assumes a four-character extension: "a/b.mp3" becomes "a/b_slow.mp3".
		return url.substring(0, url.length() - 4) + "_slow" + ".mp3";
	}

	public static String getFastVoiceUrl(String url) {
		return url.substring(0, url.length() - 4) + "_fast" + ".mp3";
	}

	/**
	 * Speed 1 picks the fast file and 2 the slow one. 0 and any other value keep the address
	 * unchanged.
	 */
	public static String getUrl(String url, int speed) {
		if (speed == 0) {
			return url;
		}
		if (speed == 1) {
			return getFastVoiceUrl(url);
		}
		if (speed == 2) {
			return getSlowVoiceUrl(url);
		}
		return url;
	}
	
	public static boolean isHaveChangeSpeed(String time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = simpleDateFormat.parse(time);
			Date reference = simpleDateFormat.parse("2014-12-03");
			// Only a date strictly after the fixed reference counts. The reference date itself, or
			// an unparsable string, yields false.
			if(reference.before(date)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
