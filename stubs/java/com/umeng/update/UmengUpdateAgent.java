/* Stand-in for the Umeng update service: checks for no update and shows nothing, it only logs the call. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi + " (update stand-in)");
	}

	public static void update(Context context) {
		Log.d(TAG, "update (update stand-in, no check made)");
	}
}
