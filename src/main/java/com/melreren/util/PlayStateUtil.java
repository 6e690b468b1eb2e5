/*
 * Persists a single playing flag in a private SharedPreferences file named after the package plus
 * "playState", written with a synchronous commit.
 */
package com.melreren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayStateUtil {

	private static final String PREFERENCES_NAME = "playState";

	private static final String PLAYSTATE = "playState";

	public static void savePlayState(Context context, boolean isPlay) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName() + PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(PLAYSTATE, isPlay).commit();
	}

	public static boolean getPlayState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName() + PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Reads false until savePlayState has stored a value.
		return sharedPreferences.getBoolean(PLAYSTATE, false);
	}
}
