package com.melreren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melreren.activity.ContentActivity;
import com.melreren.activity.GuideActivity;
import com.melreren.data.ItemEntity;
import com.melreren.data.SourceEntity;
import com.melreren.util.HttpUtils;
import com.melreren.util.JsonUtils;

import org.robolectric.Robolectric;

/** What a user does and sees on the app's screens, for the tests and the start. */
public class Screens {

	/** Opens the launcher, turns to the last page and taps it; returns the intent it starts. */
	public static Intent passGuide() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Without smooth scrolling the page changes at once, with no animation left to run.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Host.pump();
		tap(guide);
		return shadowOf(guide).getNextStartedActivity();
	}

	/** The article with that id as the content server lists it (all sections). */
	public static SourceEntity article(int id) {
		// Only the first three list pages are searched; an article beyond them throws
		// AssertionError.
		for (int page = 1; page <= 3; page++) {
			String json = HttpUtils.get(HttpUtils.API_FOLDER + "list_0_" + page + "_10.html");
			for (ItemEntity day : JsonUtils.parseReceiveEntityFromJson(json).getItems()) {
				for (SourceEntity article : day.getSource()) {
					if (article.getId() == id) {
						return article;
					}
				}
			}
		}
		throw new AssertionError("no article " + id);
	}

	/** Opens the article screen as a list does. */
	public static ContentActivity open(SourceEntity article) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("sourceEntity", article);
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/** A tap in the middle of the screen. */
	public static void tap(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// A drag of zero length; its events span 3.3 s of event time, though no real time passes.
		drag(decor, decor.getWidth() / 2f, decor.getHeight() / 2f, 0, 0);
	}

	/** A slow finger drag on a view from (x, y) by (dx, dy), lifted without a fling. */
	public static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 300 ms apart keep the speed low, so lifting starts no fling.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The finger lifts 300 ms after the last move, at the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.pump();
	}

	/** Drags the list up until its last row shows; the list pages on when the finger is lifted there. */
	public static void scrollToEnd(ListView list) {
		// The cap of 50 drags stops a list that never shows its last row from looping forever.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			// From 10 px above the bottom up by height - 20, ending 10 px from the top; a list 800
			// px high is dragged from 790 to 10.
			drag(list, list.getWidth() / 2f, list.getHeight() - 10, 0, -(list.getHeight() - 20));
		}
	}

	/** Pulls the list down from its top row. */
	public static void pullDown(ListView list) {
		// Half the height down; any list taller than 120 px pulls past the stub's 60 px threshold.
		drag(list, list.getWidth() / 2f, 10, 0, list.getHeight() / 2f);
	}

	/** The rows of a news list as a user reads them, one line each; the refresh header is left out. */
	public static String listText(ListView list) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Starts after the headers; a null adapter gives "". getView with no view to reuse builds
		// every row, so rows off screen are read too.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView day = (TextView) row.findViewById(R.id.tv_item_main_day);
			// Only day rows have a day field; the rest are read as articles.
			if (day != null) {
				text.append("== ").append(day.getText()).append(' ')
						.append(((TextView) row.findViewById(R.id.tv_item_main_week)).getText()).append(" ==\n");
			} else {
				boolean unread = row.findViewById(R.id.read_state).getVisibility() == View.VISIBLE;
				text.append(unread ? " * " : "   ").append(((TextView) row.findViewById(R.id.tittle_item_main)).getText())
						.append("  (").append(((TextView) row.findViewById(R.id.info_item_main)).getText()).append(")\n");
			}
		}
		return text.toString();
	}
}
