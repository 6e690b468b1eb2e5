/*
 * Checks XXMainActivity's day-grouped news list in two cases: paging on through it, and loading
 * again by pull down after a first load fails while the server is unreachable. Day headers are
 * counted as "==" lines and unread rows as " * " lines in the text Screens.listText builds.
 */
package com.melreren;

import static com.melreren.MainActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.melreren.activity.XXMainActivity;
import com.melreren.util.file.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XXMainActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void listPagesOnByDayThroughMyListView() {
		ListView list = MainActivityTest.openList(XXMainActivity.class);
		// The first page holds three days.
		assertEquals(3, count(Screens.listText(list), "=="));
		MainActivityTest.pageTo(list, 28);
		String all = Screens.listText(list);
		assertEquals(all, 7, count(all, "=="));
		assertEquals(1, count(all, "== 12月03日"));
		// Tapping the last row of the paged list opens the article with id 1.
		assertEquals(1, MainActivityTest.tap(list, list.getCount() - 1).getId());
		assertFalse(CollectDownloadTest.takesVolumeKey((android.app.Activity) list.getContext()));
	}

	/** The stored section is listed; after a failed first load a pull down loads it again. */
	@Test
	public void pullOnEmptyListLoadsStoredSection() {
		FileUtils.setClassifyType(1);
		// With the server unreachable the first load fails with the toast awaited below.
		Host.setServerReachable(false);
		final ListView list = (ListView) Robolectric.buildActivity(XXMainActivity.class).setup().get()
				.findViewById(R.id.list_main);
		Host.waitUntil("the failed load", 20000, () -> "无内容或网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		// listText skips the refresh header, so a failed load leaves no text at all.
		assertEquals("", Screens.listText(list));

		Host.setServerReachable(true);
		// The drag starts on the top row and moves half the list's height, past the 60 px pull
		// threshold, so PullToRefreshListView calls onRefresh when the finger lifts.
		Screens.pullDown(list);
		Host.waitUntil("the section", 20000, () -> count(Screens.listText(list), " * ") > 0);
		String text = Screens.listText(list);
		// The reloaded section has eight unread rows spread over seven days.
		assertEquals(text, 8, count(text, " * "));
		assertEquals(7, count(text, "=="));
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
