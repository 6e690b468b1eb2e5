/*
 * Maps the active network to a code. No network, or one that is not connected, gives 0; Wi-Fi
 * gives 2; any other connected type gives 1.
 */
package com.melreren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemInfoUtils {
	/**
	 * 0 no connection, 1 mobile data, 2 Wi-Fi.
	 */
	public static int checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return 1;
	}
}
