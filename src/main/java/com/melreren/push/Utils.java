package com.melreren.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Utils {
	private static final String BIND_FLAG = "bind_flag";

	/**
	 * Whether a push binding has been recorded; false until one is.
	 */
	public static boolean hasBind(Context context) {
		// Reads bind_flag from the default shared preferences. A missing key reads as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
	}

	/**
	 * The manifest's application meta-data value for the name, or null when it is absent.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// Without GET_META_DATA, ApplicationInfo.metaData is left null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// metaData is null when the manifest declares none for the application.
			if (metaData != null) {
				return metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
