/*
 * Converts between millisecond counts and "mm:ss" strings.
 */
package com.melreren.util;

public class TimeTools {
	/**
	 * Minutes are not capped at 60, e.g. 125000 gives "02:05" and 3725000 gives "62:05".
	 */
	public static String minuteFormat(int totalMillisecond) {
		int totalSecond = totalMillisecond/1000;
		int minute = totalSecond/60;
		int second = totalSecond-(minute*60);
		String result;
		if (minute < 10) {
			result = "0"+minute+":";
		}else{
			result =minute+":";
		}
		if (second < 10) {
			result +="0"+second;
		}else{
			result +=second;
		}
		return result;
	}
	
	public static int formatToMills(String timeString) {
		String[] timeStrings = timeString.split(":");
		String min = timeStrings[0].trim();
		String sec;
		if (timeStrings.length > 1) {
			// Keeps only the first two seconds characters, so "02:05.50" gives 125000 ms.
			// Non-numeric parts throw NumberFormatException.
			if (timeStrings[1].trim().length() > 2) {
				sec = timeStrings[1].trim().substring(0, 2);
			}else {
				sec = timeStrings[1].trim();
			}
			int minI = Integer.parseInt(min);
			int secI = Integer.parseInt(sec);
			int totalSec = minI*60+secI;
			int totalMillisecond = totalSec*1000;
			return totalMillisecond;
		}else {
			// Text without a colon counts as zero.
			return 0;
		}
		
	}
}
