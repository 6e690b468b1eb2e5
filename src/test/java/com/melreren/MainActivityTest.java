/*
 * Exercises the article list screen against the server that Host controls: paging by day, opening
 * articles, the offline cache, refresh and the exit question. openList opens a screen and waits
 * for its first page. count and pageTo read Screens.listText line by line and page on until enough
 * article rows show. tap selects a row and returns the article handed to ContentActivity, and
 * serverCount reads counts straight from the server's list pages.
 */
package com.melreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melreren.activity.ContentActivity;
import com.melreren.activity.MainActivity;
import com.melreren.data.SourceEntity;
import com.melreren.util.HttpUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Waits up to 20 s until the list is visible and has at least one row beyond its header views,
	 * which means a first page has arrived.
	 */
	static ListView openList(Class<? extends android.app.Activity> cls) {
		android.app.Activity activity = Robolectric.buildActivity(cls).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_main);
		Host.waitUntil("the first page", 20000, () -> list.getVisibility() == View.VISIBLE
				&& list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		return list;
	}

	/**
	 * Counts the lines that start with prefix; for example, two lines beginning with " * " under
	 * one header line give 2 for " * ".
	 */
	static int count(String text, String prefix) {
		int n = 0;
		for (String line : text.split("\n")) {
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** Pages on at the end of the list until the article rows reach the given number. */
	static void pageTo(final ListView list, final int articles) {
		Host.waitUntil(articles + " articles", 20000, () -> {
			// Each poll scrolls to the end again, which is what asks for the next page; rows with
			// either prefix count as article rows.
			Screens.scrollToEnd(list);
			return count(Screens.listText(list), "   ") + count(Screens.listText(list), " * ") >= articles;
		});
	}

	static SourceEntity tap(ListView list, int position) {
		// Selecting the row first gets it drawn, so getChildAt, indexed from the first visible
		// position, finds it.
		list.setSelection(position);
		Host.pump();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		// The click must start ContentActivity, which receives the article as the sourceEntity
		// extra.
		Intent intent = shadowOf(((android.app.Activity) list.getContext())).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		return (SourceEntity) intent.getSerializableExtra("sourceEntity");
	}

	/** Days group the articles; a day that goes on to the next page keeps its one header. */
	@Test
	public void listShowsPagesByDayAndAppendsNextPageAtTheEnd() {
		ListView list = openList(MainActivity.class);
		String first = Screens.listText(list);
		assertTrue(first, first.startsWith("== 12月07日 星期日 ==\n"));
		// The first page holds 3 day headers and 10 article rows.
		assertEquals(3, count(first, "=="));
		assertEquals(10, count(first, " * "));
		ImageView thumbnail = (ImageView) list.getChildAt(2).findViewById(R.id.iv_item_main);
		assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

		pageTo(list, 28);
		String all = Screens.listText(list);
		assertEquals(all, 7, count(all, "=="));
		// A day that carries on to the next page still shows one header, which makes 7 headers
		// across 28 articles.
		assertEquals(1, count(all, "== 12月05日"));
		assertEquals(1, count(all, "== 12月03日"));

		// listIndex maps each row to its article across the pages.
		int day = all.substring(0, all.indexOf("== 12月03日")).split("\n").length;
		assertEquals("2014-12-03", tap(list, list.getHeaderViewsCount() + day + 1).getPubDate());
		// The last row maps to the article with id 1.
		assertEquals(1, tap(list, list.getCount() - 1).getId());
	}

	@Test
	public void tapCountsReadOpensArticleAndGreysItsRow() throws Exception {
		ListView list = openList(MainActivity.class);
		SourceEntity article = tap(list, 2);
		final int id = article.getId();
		final int clicks = article.getClickCount();
		// The click count is read back from the server until it is one above the count the article
		// carried.
		Host.waitUntil("the read counted", 5000, () -> serverCount(id, "clickCount") == clicks + 1);

		Intent intent = new Intent(((android.app.Activity) list.getContext()), ContentActivity.class);
		intent.putExtra("sourceEntity", article);
		Robolectric.buildActivity(ContentActivity.class, intent).setup();
		// 1100 ms of looper time passes on the content screen before the list row is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		list.setSelection(2);
		Host.pump();
		TextView title = (TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.tittle_item_main);
		// A read row shows its title in darkGray and hides its read_state view.
		assertEquals(list.getResources().getColor(R.color.darkGray), title.getCurrentTextColor());
		assertEquals(View.GONE, list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.read_state).getVisibility());
	}

	/** A jump to a row below those drawn so far draws it and opens its article. */
	@Test
	public void jumpToARowNotYetDrawnShowsIt() {
		ListView list = openList(MainActivity.class);
		int last = list.getCount() - 1;
		// The last row starts below the drawn rows, so tap has to bring it into view.
		assertTrue(list.getLastVisiblePosition() < last - 1);
		SourceEntity article = tap(list, last);
		TextView title = (TextView) list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(R.id.tittle_item_main);
		assertEquals(com.melreren.util.StringUtil.reQuoteTitle(article.getTitle()), title.getText().toString());
	}

	@Test
	public void cachedListShowsWhenServerCannotBeReached() {
		String online = Screens.listText(openList(MainActivity.class));
		// The first open fills what the second, offline open shows: both lists must read the same,
		// thumbnails included, alongside the failure toast.
		Host.setServerReachable(false);
		ListView list = openList(MainActivity.class);
		Host.waitUntil("the failed fetch", 20000, () -> "无内容或网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(online, Screens.listText(list));
		ImageView thumbnail = (ImageView) list.getChildAt(2).findViewById(R.id.iv_item_main);
		assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
	}

	@Test
	public void pullDownRefreshesAndBackAsksBeforeClosingEveryScreen() {
		ListView list = openList(MainActivity.class);
		MainActivity main = (MainActivity) ((android.app.Activity) list.getContext());
		Screens.pullDown(list);
		// The refresh header is the first child of the list's first row.
		final TextView header = (TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		Host.waitUntil("the refresh to end", 5000, () -> "下拉刷新".equals(header.getText().toString()));

		Intent intent = new Intent(main, ContentActivity.class);
		intent.putExtra("sourceEntity", tap(list, 2));
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		assertFalse(CollectDownloadTest.takesVolumeKey(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出程序?", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
		// The negative button confirms the exit; afterwards both the main screen and the content
		// screen opened from it are finishing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.pump();
		assertTrue(main.isFinishing());
		assertTrue(content.isFinishing());
	}

	/** A count the content server now gives for the article (clickCount, saveCount). */
	static int serverCount(int id, String count) {
		// Scans list pages 1 to 3 and each day's source array for the id; it returns -1 when the
		// article is on none of them.
		for (int page = 1; page <= 3; page++) {
			JsonElement root = JsonParser.parseString(HttpUtils.get(HttpUtils.API_FOLDER + "list_0_" + page + "_10.html"));
			for (JsonElement day : root.getAsJsonObject().getAsJsonArray("items")) {
				for (JsonElement article : day.getAsJsonObject().getAsJsonArray("source")) {
					if (article.getAsJsonObject().get("id").getAsInt() == id) {
						return article.getAsJsonObject().get(count).getAsInt();
					}
				}
			}
		}
		return -1;
	}
}
