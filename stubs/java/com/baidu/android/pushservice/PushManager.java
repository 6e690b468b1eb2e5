/* Stand-in for the Baidu push service: registers nothing and receives no pushes, it only logs the call. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork type " + loginType + " (push stand-in, nothing registered)");
	}
}
