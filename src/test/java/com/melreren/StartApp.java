package com.melreren;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melreren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): runs it in its host, Robolectric, with the content server stand-in,
 * passes the guide as a user does and prints what the main screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Intent next = Screens.passGuide();
		// Null when the guide's last page starts no activity.
		if (next == null) {
			System.out.println("The guide's last page opened nothing.");
			return;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.list_main);
		try {
			// The header row alone does not count as content, hence the count must exceed the
			// header count.
			Host.waitUntil("the news list", 30000, () -> list.getVisibility() == View.VISIBLE
					&& list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		} catch (AssertionError e) {
			String toast = ShadowToast.getTextOfLatestToast();
			System.out.println("\n=== MainActivity: the list is empty (" + (toast != null ? toast : "no content from the server") + ") ===");
			return;
		}
		System.out.println("\n=== MainActivity: news by day (* unread) ===\n" + Screens.listText(list));
	}
}
