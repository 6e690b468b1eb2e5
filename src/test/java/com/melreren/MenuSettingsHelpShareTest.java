/*
 * Checks the guide pager, the side menu on every screen, the settings file and screen, the help
 * text and sharing an article. Each test runs between Host.setUp and Host.tearDown. swipe drives
 * the guide with touch events, menuOf and menuKey reach the SlidingMenu wrapped around a screen's
 * content, and background reads a view's drawable through ContentActivityTest.resId.
 */
package com.melreren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.activity.CollectActivity;
import com.melreren.activity.ContentActivity;
import com.melreren.activity.DownloadActivity;
import com.melreren.activity.GuideActivity;
import com.melreren.activity.HelpActivity;
import com.melreren.activity.MainActivity;
import com.melreren.activity.RecordActivity;
import com.melreren.activity.SettingActivity;
import com.melreren.activity.XXMainActivity;
import com.melreren.data.SourceEntity;
import com.melreren.util.ShareUtils;
import com.melreren.util.file.CollectUtils;
import com.melreren.util.file.FileUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsHelpShareTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** A quick swipe across the middle of the screen. */
	static void swipe(Activity activity, int dx) {
		android.view.View decor = activity.getWindow().getDecorView();
		// Starts at the decor view's centre, moves dx pixels in ten 10 ms steps and lifts at 110
		// ms; dx 200 moves 20 px a step, and a positive dx swipes right.
		float x = decor.getWidth() / 2f;
		float y = decor.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Pumping lets the pager settle before callers read its page.
		Host.pump();
	}

	@Test
	public void guideHasThreePagesAndTheLastOnePagesBackOrGoesOn() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumping without animation puts the pager on the last page before each swipe.
		pager.setCurrentItem(2, false);
		Host.pump();
		// A right swipe on the last page goes back to page 1 and starts nothing.
		swipe(guide, 200);
		assertEquals(1, pager.getCurrentItem());
		assertNull(shadowOf(guide).getNextStartedActivity());
		pager.setCurrentItem(2, false);
		Host.pump();
		// A left swipe past the last page starts MainActivity.
		swipe(guide, -200);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	static SlidingMenu menuOf(Activity activity) {
		// The SlidingMenu is the first child of the content frame and wraps the screen's own
		// layout.
		return (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void menuKey(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void sideMenuOpensEachScreenAndClosesOnTheCurrentOne() {
		// screens and own are parallel, so own[s] is screen s's own menu entry, and XXMainActivity
		// shares the home entry; entries and targets are parallel too.
		Class<?>[] screens = { MainActivity.class, XXMainActivity.class, DownloadActivity.class, RecordActivity.class,
				CollectActivity.class, SettingActivity.class, HelpActivity.class };
		int[] own = { R.id.tv_home_navi, R.id.tv_home_navi, R.id.tv_download_navi, R.id.tv_record_navi,
				R.id.tv_collect_navi, R.id.tv_setting_navi, R.id.tv_help_navi };
		int[] entries = { R.id.tv_home_navi, R.id.tv_download_navi, R.id.tv_record_navi, R.id.tv_collect_navi,
				R.id.tv_setting_navi, R.id.tv_help_navi };
		Class<?>[] targets = { MainActivity.class, DownloadActivity.class, RecordActivity.class, CollectActivity.class,
				SettingActivity.class, HelpActivity.class };
		for (int s = 0; s < screens.length; s++) {
			Activity screen = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().get();
			SlidingMenu menu = menuOf(screen);
			// Only the first two screens have the iv_navi_main button, and tapping it opens and
			// then shuts the menu.
			if (s < 2) {
				screen.findViewById(R.id.iv_navi_main).performClick();
				assertTrue(menu.isMenuShowing());
				screen.findViewById(R.id.iv_navi_main).performClick();
				assertFalse(menu.isMenuShowing());
			}
			for (int e = 0; e < entries.length; e++) {
				menuKey(screen);
				assertTrue(menu.isMenuShowing());
				menu.findViewById(entries[e]).performClick();
				Intent started = shadowOf(screen).getNextStartedActivity();
				// Choosing a screen's own entry starts nothing and closes the menu.
				if (entries[e] == own[s]) {
					assertNull(screens[s].getSimpleName(), started);
					assertFalse(menu.isMenuShowing());
				} else {
					assertEquals(screens[s].getSimpleName(), targets[e].getName(), started.getComponent().getClassName());
					// If the menu is still open after another screen starts, the menu key is
					// pressed again so that the next pass starts from a closed menu, which the
					// assertion after menuKey relies on.
					if (menu.isMenuShowing()) {
						menuKey(screen);
					}
				}
			}
		}
	}

	@Test
	public void settingsFileTogglesOneSwitchAtATime() {
		// On a fresh setup getSettings gives three switches, all 0; changeSettings(i) flips index
		// i only.
		assertArrayEquals(new int[] { 0, 0, 0 }, FileUtils.getSettings());
		FileUtils.changeSettings(1);
		assertArrayEquals(new int[] { 0, 1, 0 }, FileUtils.getSettings());
		FileUtils.changeSettings(2);
		// Flipping 2 and then 1 again leaves only index 2 at 1.
		FileUtils.changeSettings(1);
		assertArrayEquals(new int[] { 0, 0, 1 }, FileUtils.getSettings());
		// A settings file that holds a single value reads back as three zeros.
		FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/melreren/settings.txt", "1");
		assertArrayEquals(new int[] { 0, 0, 0 }, FileUtils.getSettings());
	}

	int background(Activity activity, int id) {
		return ContentActivityTest.resId(activity.findViewById(id));
	}

	@Test
	public void settingsScreenSwitchesSizesAndClearsTheCache() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] switches = { R.id.iv_syn_setting, R.id.iv_3g_setting, R.id.iv_play_setting };
		for (int i = 0; i < 3; i++) {
			// Each switch shows setting_true while its value is 0; a tap stores 1 and shows
			// setting_false.
			assertEquals(R.drawable.setting_true, background(settings, switches[i]));
			settings.findViewById(switches[i]).performClick();
			assertEquals(1, FileUtils.getSettings()[i]);
			assertEquals(R.drawable.setting_false, background(settings, switches[i]));
		}
		// Mid size is chosen at first; large stores 2 and little stores 0, and only the chosen
		// size keeps the chosen background.
		assertEquals(R.drawable.bg_tv_setting_textsize_choosed, background(settings, R.id.mid_scale_setting));
		settings.findViewById(R.id.large_scale_setting).performClick();
		assertEquals(2, FileUtils.getTextSize());
		assertEquals(R.drawable.bg_tv_setting_textsize_choosed, background(settings, R.id.large_scale_setting));
		assertEquals(R.drawable.bg_tv_setting_textsize, background(settings, R.id.mid_scale_setting));
		settings.findViewById(R.id.little_scale_setting).performClick();
		assertEquals(0, FileUtils.getTextSize());
		assertEquals(R.drawable.bg_tv_setting_textsize, background(settings, R.id.large_scale_setting));

		// A stored collection gives the cache clear a collect directory to delete.
		CollectUtils.addCollect(IndexFilesTest.article(4));
		settings.findViewById(R.id.clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否要删除全部缓存内容?", shadowOf(dialog).getMessage().toString());
		// The negative button confirms the clear, which deletes the collect directory and shows
		// the switches and the text size as they first were.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.pump();
		assertEquals("确认删除", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "melreren/collect").exists());
		assertEquals(R.drawable.setting_true, background(settings, R.id.iv_syn_setting));
		assertEquals(R.drawable.bg_tv_setting_textsize_choosed, background(settings, R.id.mid_scale_setting));
	}

	@Test
	public void helpShowsItsTextAndArticleShareKeyShares() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The asset is read as GBK; the shown text must start with its first line, with each
		// ###line### marker turned into a line break, and no ### may remain.
		BufferedReader reader = new BufferedReader(new InputStreamReader(help.getAssets().open("text_help.txt"), "GBK"));
		String firstLine = reader.readLine();
		reader.close();
		String shown = ((TextView) help.findViewById(R.id.tv_help)).getText().toString();
		assertTrue(shown, shown.startsWith(firstLine.replace("###line###", "\n")));
		assertFalse(shown.contains("###"));
		help.findViewById(R.id.iv_back_help).performClick();
		assertTrue(help.isFinishing());

		SourceEntity article = Screens.article(24);
		ContentActivity content = Screens.open(article);
		content.findViewById(R.id.btn_share_content_1).performClick();
		Host.pump();
		// The last recorded share holds the parameters the share key passed.
		Platform.ShareParams shared = ShareSDK.shared.get(ShareSDK.shared.size() - 1).params;
		assertEquals(ShareUtils.getShareTitle(article), shared.getTitle());
		// The link carries articleId=24 for article 24, and the text is the share content followed
		// by that link.
		assertEquals("http://share-host.example/api/articlePage.do?articleId=24&os=wx", shared.getUrl());
		assertEquals(ShareUtils.getShareContent(article) + shared.getUrl(), shared.getText());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
