package com.melreren.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every screen that has been opened, so exit() can close the whole app at once.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ExitApplication() {
	}

	/**
	 * Synchronized so that callers on two threads still end up sharing one instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Screens are finished in the order they were added, then forgotten, so a later exit()
		// does not finish them again.
		activities.clear();
	}
}
