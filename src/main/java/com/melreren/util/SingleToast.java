package com.melreren.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared Toast whose text is replaced, so quick taps do not queue toasts.
 */
public class SingleToast {
	private static Toast toast;
	private static Context appContext;

	public static void showToast(Context context, String text) {
		// A new Toast is made only when none exists or the application context has changed.
		// Otherwise the shown one takes the new text.
		if (toast == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
