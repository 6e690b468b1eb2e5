/*
 * Reports whether the app's own process is running in the foreground. The application object
 * caches the activity manager and its package name in onCreate. The static helper then reaches
 * that instance through any context's application context and scans the running processes.
 */
package com.melreren.application;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class HomeApplication extends Application {
	private ActivityManager activityManager;
	private String packageName;
	@Override
	public void onCreate() {
		// Both fields are set before super.onCreate. Until then activityManager is null and
		// isOnForeground returns false.
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		super.onCreate();
	}
	/**
	 * Tells whether this application's process is currently in the foreground.
	 */
	public static boolean isAppOnForeground(Context home) {
		// The cast only succeeds when the application context is a HomeApplication, meaning this
		// class is the app's Application class. Otherwise it throws ClassCastException.
		HomeApplication homeApp = (HomeApplication) home.getApplicationContext();
		return homeApp.isOnForeground();
	}
	private boolean isOnForeground() {
		boolean isForeground = false;
		if (activityManager != null) {
			List<RunningAppProcessInfo> appProcessInfos  = activityManager.getRunningAppProcesses();
			if (appProcessInfos != null) {
				for (RunningAppProcessInfo process : appProcessInfos) {
					// A process matches only when its name equals the package name and its
					// importance is exactly IMPORTANCE_FOREGROUND. A null or empty process list
					// leaves the result false.
					if (process.processName.equals(packageName) && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isForeground = true;
					}
				}
			}
		}
		return isForeground;
	}
}
