/* Stand-in for the Umeng analytics service: records nothing and sends nothing, it only logs the call. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume (analytics stand-in, nothing sent)");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause (analytics stand-in, nothing sent)");
	}
}
