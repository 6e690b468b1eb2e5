/*
 * Drives the article screen's audio playback under Robolectric: the play key, paragraph taps from
 * the page, the speed key and the two player services. Each test starts from Host.setUp and a
 * cleared one-time mobile-data flag. report() broadcasts progress the way the player would, and
 * Host.handed collects the commands handed to the player. nextPlay picks the first play command
 * after a given count of those commands. A receiver registered in setUp counts progress reports
 * and keeps the last position, which switchSpeed uses to work out where the new track must start.
 */
package com.melreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melreren.activity.ContentActivity;
import com.melreren.data.SourceEntity;
import com.melreren.service.PlayerService;
import com.melreren.service.XPlayerService;
import com.melreren.util.PlayStateUtil;
import com.melreren.util.file.FileUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
	/**
	 * The screen under test; each test sets it before calling the helpers that read its views.
	 */
	private ContentActivity content;
	/** Progress reports seen so far, and the last one's position. */
	private int reports;
	private int lastReport;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		newProcess();
		// reports and lastReport are instance fields, so each test starts at zero; broadcasts from
		// report() match this filter too, so report(10000, false) leaves lastReport at 10000 for
		// switchSpeed.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only TYPE 1 broadcasts are progress reports; other types on the same action are
				// ignored.
				if (intent.getIntExtra("TYPE", -1) == 1) {
					reports++;
					lastReport = intent.getIntExtra("PROGRESS", 0);
				}
			}
		}, new IntentFilter("MEDIA_ACTION"));
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** The 3G warning shows once while the process lives: each test starts a new one. */
	static void newProcess() throws Exception {
		// The flag is static, so it outlives an activity; clearing it through reflection makes the
		// next mobile-data play ask again.
		Field alerted = ContentActivity.class.getDeclaredField("isDownloadAlerted");
		alerted.setAccessible(true);
		alerted.set(null, false);
	}

	TextView text(int id) {
		return (TextView) content.findViewById(id);
	}

	/**
	 * Reads the read key's image through ContentActivityTest.resId; the tests compare it with
	 * R.drawable.play and R.drawable.pause.
	 */
	int key() {
		return ContentActivityTest.resId(content.findViewById(R.id.tv_content_read_1));
	}

	/**
	 * Highlighting loads a javascript: URL into the page, so the last loaded URL tells which
	 * paragraph was coloured last.
	 */
	String lastScript() {
		return shadowOf((WebView) content.findViewById(R.id.webview_content)).getLastLoadedUrl();
	}

	ProgressBar bar() {
		return (ProgressBar) content.findViewById(R.id.progress_content);
	}

	/** A progress report as PlayerService sends it. */
	static void report(int progress, boolean complete) {
		// Carries the same extras PlayerService puts on a progress report for this screen and
		// article 0; Host.pump lets the screen handle it before the caller asserts.
		Intent intent = new Intent("MEDIA_ACTION");
		intent.putExtra("USER", "content");
		intent.putExtra("ARTICLE", 0);
		intent.putExtra("ISCOMPLETE", complete);
		intent.putExtra("TYPE", 1);
		intent.putExtra("PROGRESS", progress);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.pump();
	}

	/** Waits for the next play command handed to PlayerService after the given count of commands. */
	static Intent nextPlay(final int after) {
		// Polls for up to five seconds for a TYPE 0 command at or past index after; earlier play
		// commands must not satisfy the wait.
		Host.waitUntil("a play command", 5000, () -> {
			for (int i = after; i < Host.handed.size(); i++) {
				if (Host.handed.get(i).getIntExtra("TYPE", -1) == 0) {
					return true;
				}
			}
			return false;
		});
		// This loop needs no bound, because the wait above has already proved that such a command
		// exists at or past after.
		for (int i = after; ; i++) {
			if (Host.handed.get(i).getIntExtra("TYPE", -1) == 0) {
				return Host.handed.get(i);
			}
		}
	}

	void toastIs(final String text) {
		// Polls for up to five seconds until the latest toast has exactly this text.
		Host.waitUntil("toast " + text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void playPauseAndResumeThroughPlayerService() {
		// Network type 2 plays without the mobile-data question, unlike type 1 in
		// playKeyAndParagraphTapFollowTheNetwork.
		Host.setNetwork(2);
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sourceEntity", Screens.article(25)));
		content = controller.setup().get();
		text(R.id.tv_content_read_1).performClick();
		assertEquals(R.drawable.pause, key());
		assertTrue(PlayStateUtil.getPlayState(content));
		// The progress text is Reading:p plus the paragraph index, a line break, two ideographic
		// spaces and the position as mm:ss.
		Host.waitUntil("playing", 5000, () -> text(R.id.tv_progress_content_1).getText().toString().equals("Reading:p0\n\u3000\u300000:00"));

		// The player moves on to paragraph 1 (6 s), which is highlighted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		Host.waitUntil("paragraph 1", 5000, () -> text(R.id.tv_progress_content_1).getText().toString().equals("Reading:p1\n\u3000\u300000:07"));
		assertEquals("javascript:callJSColor(1)", lastScript());
		int position = bar().getProgress();
		// The bar holds milliseconds; after 7000 ms of idling it lies in paragraph 1 and below the
		// next whole second.
		assertTrue(position >= 7000 && position < 8000);

		// Pause keeps the position; play resumes from it.
		text(R.id.tv_content_read_1).performClick();
		assertEquals(R.drawable.play, key());
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		// The commands handed so far are counted so that nextPlay skips the earlier play.
		int handed = Host.handed.size();
		text(R.id.tv_content_read_1).performClick();
		// The resumed play carries the position read before the pause, so nothing moved while
		// paused.
		assertEquals(position, nextPlay(handed).getIntExtra("PROGRESS", -1));

		// Leaving the screen while it plays and coming back plays on.
		controller.pause().stop();
		handed = Host.handed.size();
		// The restart must hand over a fresh play at the same position, because the screen was
		// left while playing.
		controller.restart().resume();
		assertEquals(R.drawable.pause, key());
		assertEquals(position, nextPlay(handed).getIntExtra("PROGRESS", -1));

		// At the end: back to paragraph 0 and the play key.
		Host.waitUntilPlaying();
		// After the track runs out, the screen resets the highlight to paragraph 0, and the next
		// play starts from 0.
		Host.playToEnd(Duration.ofMillis(20000));
		Host.waitUntil("the end", 5000, () -> key() == R.drawable.play);
		assertEquals("javascript:callJSColor(0)", lastScript());
		handed = Host.handed.size();
		text(R.id.tv_content_read_1).performClick();
		assertEquals(0, nextPlay(handed).getIntExtra("PROGRESS", -1));
	}

	/** Paragraph times are on the normal track: fast positions are scaled by 5/4, slow ones by 4/5. */
	@Test
	public void progressMapsToParagraphInEachSpeedMode() {
		// report() positions are on the track of the current mode, so paragraph starts of 6, 14
		// and 19 s fall at 4.8, 11.2 and 15.2 s when fast and at 7.5, 17.5 and 23.75 s when slow.
		content = Screens.open(Screens.article(25)); // paragraphs at 0, 6, 14 and 19 s
		// 5999 is one millisecond short of paragraph 1, and the text shows whole seconds, hence
		// 00:05.
		report(5999, false);
		assertEquals("Reading:p0\n\u3000\u300000:05", text(R.id.tv_progress_content_1).getText().toString());
		report(6000, false);
		assertEquals("javascript:callJSColor(1)", lastScript());
		// 24000 is past the last start at 19 s, so paragraph 3 is coloured; the key has stayed on
		// pause through the reports.
		report(24000, false);
		assertEquals("javascript:callJSColor(3)", lastScript());
		assertEquals(R.drawable.pause, key());

		// The fast track can't be loaded here: the matching message, yet the mode is fast.
		Host.setServerReachable(false);
		text(R.id.tv_progress_speed).performClick();
		toastIs("该文章不支持语音加速功能。");
		// The failed switch leaves playback stopped, so the key shows play while the mode is still
		// fast.
		assertEquals(R.drawable.play, key());
		// 4799 * 5/4 = 5998.75 is still paragraph 0; 4800 * 5/4 = 6000 reaches paragraph 1.
		report(4799, false);
		assertEquals("javascript:callJSColor(0)", lastScript());
		report(4800, false);
		assertEquals("javascript:callJSColor(1)", lastScript());

		// A second press moves on to the slow mode, which fails with its own toast.
		text(R.id.tv_progress_speed).performClick();
		toastIs("该文章不支持语音慢速功能。");
		// 7499 * 4/5 = 5999.2 stays in paragraph 0; 17500 * 4/5 = 14000 is exactly paragraph 2's
		// start.
		report(7499, false);
		assertEquals("javascript:callJSColor(0)", lastScript());
		report(17500, false);
		assertEquals("javascript:callJSColor(2)", lastScript());

		// With highlighting switched off the paragraph still moves on, uncoloured; the text names
		// the paragraph found by the report before.
		FileUtils.changeSettings(0);
		report(30000, false);
		report(30000, false);
		assertEquals("javascript:callJSColor(2)", lastScript());
		// 30000 * 4/5 = 24000 is past 19 s, hence p3; 00:30 shows the slow-track position as
		// reported.
		assertEquals("Reading:p3\n\u3000\u300000:30", text(R.id.tv_progress_content_1).getText().toString());
		FileUtils.changeSettings(0);
		// A completion report resets the screen to paragraph 0 and the play key, whatever its
		// position.
		report(0, true);
		assertEquals("javascript:callJSColor(0)", lastScript());
		assertEquals(R.drawable.play, key());
	}

	static void callAndroid(ContentActivity content, int paragraph) throws Exception {
		// The page reaches the app through the interface registered as android; calling its
		// callAndroid here does what a paragraph tap in the page does.
		Object bridge = shadowOf((WebView) content.findViewById(R.id.webview_content)).getJavascriptInterface("android");
		Method call = bridge.getClass().getMethod("callAndroid", int.class);
		// From API 17 on the page reaches only methods marked @JavascriptInterface.
		assertNotNull(call.getAnnotation(JavascriptInterface.class));
		// setAccessible lets the reflective call through even when the bridge class itself is not
		// public.
		call.setAccessible(true);
		call.invoke(bridge, paragraph);
		Host.pump();
	}

	@Test
	public void playKeyAndParagraphTapFollowTheNetwork() throws Exception {
		content = Screens.open(Screens.article(25));
		// With network type 0, both the play key and a paragraph tap only toast, and no command
		// reaches the player in the 300 ms pumped afterwards.
		Host.setNetwork(0);
		text(R.id.tv_content_read_1).performClick();
		assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
		// The reset makes the next assertion prove that the paragraph tap raised its own toast.
		ShadowToast.reset();
		callAndroid(content, 1);
		assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
		Host.pumpFor(300);
		assertNull(Host.lastPlayerCommand());

		// Mobile data: asked once, 确定 plays.
		Host.setNetwork(1);
		text(R.id.tv_content_read_1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将使用3G下载，继续?", shadowOf(dialog).getMessage().toString());
		// Here the negative button carries the go-ahead; the play that follows starts at 0.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(0, nextPlay(0).getIntExtra("PROGRESS", -1));
		ShadowAlertDialog.reset();
		int handed = Host.handed.size();
		// The question is asked only once per process, so this tap plays at once: paragraph 2
		// starts at 14 s, which gives 14000.
		callAndroid(content, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(14000, nextPlay(handed).getIntExtra("PROGRESS", -1));
		assertEquals(R.drawable.pause, key());
		Host.waitUntil("paragraph 2 read", 5000, () -> "javascript:callJSColor(2)".equals(lastScript()));

		// 3G not allowed in the settings: neither a question nor a play.
		content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		// Switch 1 is the one the settings screen shows as its 3G switch; once it is set, even a
		// fresh process asks nothing and hands no new command, so the last command stays the
		// pause.
		FileUtils.changeSettings(1);
		newProcess();
		content = Screens.open(Screens.article(25));
		text(R.id.tv_content_read_1).performClick();
		Host.pumpFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, Host.lastPlayerCommand().getIntExtra("TYPE", -1));

		// A paragraph that starts after the article's end is bad server data.
		SourceEntity bad = Screens.article(25);
		// With a 10 s duration, paragraph 2 (14 s) starts past the end and is refused with a
		// toast, while paragraph 1 (6 s) still plays from 6000.
		bad.setDuration(10000);
		content = Screens.open(bad);
		Host.setNetwork(2);
		callAndroid(content, 2);
		assertEquals("服务器数据错误", ShadowToast.getTextOfLatestToast());
		handed = Host.handed.size();
		callAndroid(content, 1);
		assertEquals(6000, nextPlay(handed).getIntExtra("PROGRESS", -1));
	}

	/** Switches the speed at the last reported position: the new track starts at position * scale. */
	void switchSpeed(String url, double scale, String label, String toast) {
		// Counted before the press so that nextPlay finds the play this switch hands over.
		int handed = Host.handed.size();
		// Worked case: a report of 10000 on the normal track with scale 0.8 expects the fast track
		// to start at 8000, truncated to an int.
		int progress = (int) (lastReport * scale);
		text(R.id.tv_progress_speed).performClick();
		// Until the player confirms the switch, the speed key shows the switching label instead of
		// a mode.
		assertEquals("切换中", text(R.id.tv_progress_speed).getText().toString());
		assertEquals(progress, bar().getProgress());
		Intent play = nextPlay(handed);
		assertEquals(url, play.getStringExtra("URL"));
		assertEquals(progress, play.getIntExtra("PROGRESS", -1));
		Host.waitUntil("the player's confirmation", 5000, () -> label.equals(text(R.id.tv_progress_speed).getText().toString()));
		toastIs(toast);
		// Waits for a report newer than the switch, so lastReport holds a position on the new
		// track for the next call.
		final int seen = reports;
		Host.waitUntil("the player's report", 5000, () -> reports > seen);
	}

	@Test
	public void speedKeySwitchesTracksAtScaledPositions() {
		Host.setNetwork(2);
		content = Screens.open(Screens.article(25));
		report(10000, false);
		// Normal to fast: 10000 * 0.8 = 8000, and the bar's maximum becomes 25000 * 0.8 = 20000.
		switchSpeed("http://api.example/api/v25_fast.mp3", 0.8, "快", "已开启语音1.2倍变速");
		assertEquals(20000, bar().getMax());
		// Fast to slow rescales by 5/4 twice: a fast report of 8000 becomes 12500, and the maximum
		// becomes 25000 * 5/4 = 31250.
		switchSpeed("http://api.example/api/v25_slow.mp3", 25 / 16.0, "慢", "已开启语音0.8倍变速");
		assertEquals(31250, bar().getMax());
		// Slow back to normal multiplies by 0.8, which returns the maximum to 25000.
		switchSpeed("http://api.example/api/v25.mp3", 0.8, "正常", "已恢复原速播放");
		assertEquals(25000, bar().getMax());

		// With only a slow track, the key goes from normal straight to slow at scale 1.25; with
		// only a fast one, it goes to fast and then back to normal at scale 1.25.
		content = Screens.open(Screens.article(21)); // slow only
		report(10000, false);
		switchSpeed("http://api.example/api/v21_slow.mp3", 1.25, "慢", "已开启语音0.8倍变速");
		content = Screens.open(Screens.article(14)); // fast only
		report(10000, false);
		switchSpeed("http://api.example/api/v14_fast.mp3", 0.8, "快", "已开启语音1.2倍变速");
		switchSpeed("http://api.example/api/v14.mp3", 1.25, "正常", "已恢复原速播放");

		for (int id : new int[] { 26, 3 }) { // no variants; published before 2014-12-04
			content = Screens.open(Screens.article(id));
			text(R.id.tv_progress_speed).performClick();
			// Neither article offers a variant track, so the key only toasts and keeps the normal
			// label.
			assertEquals("该文章不支持语音变速功能。", ShadowToast.getTextOfLatestToast());
			assertEquals("正常", text(R.id.tv_progress_speed).getText().toString());
		}
	}

	/**
	 * Each player service: a stop while a track is still loading stops it once it has loaded, a
	 * track that can't be loaded is not started, and destroying the service frees the player and
	 * ends its progress thread.
	 */
	@Test
	public void playerServicesStopWhileLoadingFailQuietlyAndEnd() throws Exception {
		String url = "http://api.example/api/v25.mp3";
		for (Class<? extends Service> cls : Arrays.asList(PlayerService.class, XPlayerService.class)) {
			// Fresh latches are made for each class, because a CountDownLatch cannot be reset.
			CountDownLatch loading = new CountDownLatch(1), loaded = new CountDownLatch(1), failed = new CountDownLatch(1);
			// Opening the expected URL blocks until loaded is released, so the test decides how
			// long loading takes; any other URL fails at once by returning null.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> {
				if (!ds.equals(DataSource.toDataSource(url))) {
					failed.countDown();
					return null; // the device can't open it
				}
				loading.countDown();
				try {
					loaded.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return new ShadowMediaPlayer.MediaInfo(25000, 0);
			});
			ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
			Service service = controller.get();
			// The service's player is read through reflection, so its shadow state can be checked
			// after each command.
			ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"));
			service.onStartCommand(new Intent().putExtra("URL", url), 0, 1);
			// Once loading has counted down, the service is held inside opening the track.
			assertTrue(loading.await(5, TimeUnit.SECONDS));
			// The stop comes while the device is still opening the track.
			Thread stop = new Thread(() -> service.onStartCommand(new Intent().putExtra("TYPE", 1), 0, 2));
			stop.start();
			// The 300 ms join gives the stop time to reach the service while the load is still
			// held; only then is the load released and the stop awaited in full.
			stop.join(300);
			loaded.countDown();
			stop.join();
			// The stop that came during loading takes effect once the load is done, leaving the
			// player STOPPED.
			assertEquals(cls.getSimpleName(), ShadowMediaPlayer.State.STOPPED, player.getState());

			service.onStartCommand(new Intent().putExtra("URL", "http://api.example/api/gone.mp3"), 0, 3);
			assertTrue(failed.await(5, TimeUnit.SECONDS));
			service.onStartCommand(new Intent().putExtra("TYPE", 2), 0, 4); // a pause finds nothing playing
			// The failed open leaves the player IDLE, and the pause does not change that.
			assertEquals(cls.getSimpleName(), ShadowMediaPlayer.State.IDLE, player.getState());

			controller.destroy();
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
			// Destroying the service must also end its progress thread; the two-second join bounds
			// the wait.
			Thread progressThread = (Thread) ReflectionHelpers.getField(service, "progressThread");
			progressThread.join(2000);
			assertFalse(progressThread.isAlive());
		}
	}
}
