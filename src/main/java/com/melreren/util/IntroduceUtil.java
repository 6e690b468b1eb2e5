/*
 * Keeps one string in a private SharedPreferences file named after the package plus
 * "IntroduceUtil". saveData overwrites the string, getData reads it back, and clear empties the
 * file.
 */
package com.melreren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IntroduceUtil {

	private static final String PREFERENCES_NAME = "IntroduceUtil";
	
	private static final String DATA = "data";

	public static void saveData(Context context, String data){
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(context.getPackageName() + PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		sharedPreferences.edit().putString(DATA, data).commit();
	}
	
	public static String getData(Context context){
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(context.getPackageName() + PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been saved or after clear.
		return sharedPreferences.getString(DATA, "");
	}

	public static void clear(Context context) {
		SharedPreferences mSharedPrefs = context.getSharedPreferences(
				context.getPackageName() + PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.clear();
		editor.commit();
	}
}
