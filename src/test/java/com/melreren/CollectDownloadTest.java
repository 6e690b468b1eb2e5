/*
 * Robolectric tests drive the favourites and downloads screens end to end through the Host helper,
 * which sets the network, the server's reachability, looper pumping and the record of player
 * commands. The static helpers tap a key in the article's setting dialog, long-press a list row,
 * send Back and probe the volume key. Each test compares server counts through serverCount and
 * stored state through CollectUtils and DownloadUtils.
 */
package com.melreren;

import static com.melreren.MainActivityTest.serverCount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melreren.activity.CollectActivity;
import com.melreren.activity.ContentActivity;
import com.melreren.activity.DownloadActivity;
import com.melreren.data.SourceEntity;
import com.melreren.list.CollectDeleteExListAdapter;
import com.melreren.list.CollectExListAdapter;
import com.melreren.list.DownloadDeleteExListAdapter;
import com.melreren.list.DownloadExListAdapter;
import com.melreren.util.file.CollectUtils;
import com.melreren.util.file.DownloadUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectDownloadTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ListeningTest.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** Taps a key of the article screen's 设置 dialog. */
	static void setting(ContentActivity content, int key) {
		// The 设置 key opens the dialog, and getLatestDialog then returns it, so the key id must
		// belong to that dialog's layout.
		content.findViewById(R.id.tv_content_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(key).performClick();
		Host.pump();
	}

	static void longPress(ExpandableListView list, int group, int row) {
		// Turns the group into its flat position, then subtracts the first visible position
		// because getChildAt counts visible views only. Example: group 1 at flat 1 with first
		// visible 0 is child 1.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(row).performLongClick();
		Host.pump();
	}

	static void back(Activity activity) {
		// Calls onKeyDown directly so the screen's own Back handling runs, then pumps so that
		// posted work finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.pump();
	}

	/** Whether the screen keeps a volume key from the system's own handling. */
	static boolean takesVolumeKey(Activity activity) {
		// A true result from onKeyDown means the screen consumed the key; both list screens are
		// expected to return false.
		return activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void favouritesAreSavedPlayedAndDeleted() {
		SourceEntity first = Screens.article(12);
		// Read before saving, so the check below is relative to whatever count the server already
		// holds.
		final int saves = serverCount(12, "saveCount");
		setting(Screens.open(first), R.id.btn_collect_content);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// The count reaches the server off the main thread, so the test polls for up to 5 s.
		Host.waitUntil("the favourite counted", 5000, () -> serverCount(12, "saveCount") == saves + 1);
		final int saves20 = serverCount(20, "saveCount");
		setting(Screens.open(Screens.article(20)), R.id.btn_collect_content);

		CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertFalse(takesVolumeKey(screen));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list_collect);
		// The later favourite comes first: group 0 is article 20, although it was saved second.
		assertEquals(20, ((SourceEntity) list.getExpandableListAdapter().getGroup(0)).getId());
		// Child 1 is group 1 here because no group is expanded yet.
		assertEquals(first.getTitle(), ((TextView) list.getChildAt(1).findViewById(R.id.tittle_item_collect)).getText().toString());
		list.getChildAt(1).findViewById(R.id.ll_item_collect).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(12, ((SourceEntity) open.getSerializableExtra("sourceEntity")).getId());

		// One row open at a time; its play key plays the article from the server with the row's progress.
		longPress(list, 0, R.id.ll_item_collect);
		longPress(list, 1, R.id.ll_item_collect);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
		list.findViewById(R.id.paly_childitem_collect).performClick();
		// nextPlay(0) searches from the first handed command on. The ARTICLE extra is the row
		// position 1, not the article id 12.
		Intent play = ListeningTest.nextPlay(0);
		assertEquals(first.getVoiceUrl(), play.getStringExtra("URL"));
		assertEquals(1, play.getIntExtra("ARTICLE", -1));
		Host.waitUntilPlaying();
		// Advances the main looper by 3 s of simulated time; the row's bar is then expected to
		// reach 3000 or more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final ProgressBar bar = (ProgressBar) list.getChildAt(1).findViewById(R.id.progress_collect);
		Host.waitUntil("the row's progress", 5000, () -> bar.getProgress() >= 3000);
		// A second tap on the same key pauses: its drawable returns to play_2 and the player
		// receives TYPE 2.
		list.findViewById(R.id.paly_childitem_collect).performClick();
		assertEquals(R.drawable.play_2, ContentActivityTest.resId(list.findViewById(R.id.paly_childitem_collect)));
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);

		// Delete mode: Back leaves it; 确认删除 removes the checked favourite and counts it off.
		list.findViewById(R.id.delete_childitem_collect).performClick();
		Host.pump();
		// Delete mode swaps in a different adapter rather than changing the rows in place.
		assertTrue(list.getExpandableListAdapter() instanceof CollectDeleteExListAdapter);
		// Back in delete mode only restores the normal adapter and hides the confirm bar; the
		// screen stays open.
		back(screen);
		assertTrue(list.getExpandableListAdapter() instanceof CollectExListAdapter);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_confirm_delete_collect).getVisibility());
		assertFalse(screen.isFinishing());
		// A delete tap on the other row while one plays pauses the playing row, whose key shows play again.
		longPress(list, 0, R.id.ll_item_collect);
		list.findViewById(R.id.paly_childitem_collect).performClick();
		Host.waitUntilPlaying();
		longPress(list, 1, R.id.ll_item_collect);
		list.findViewById(R.id.delete_childitem_collect).performClick();
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		// The pause names row 0, the row that was playing, not row 1, whose delete key was tapped.
		assertEquals(0, Host.lastPlayerCommand().getIntExtra("ARTICLE", -1));
		back(screen);
		longPress(list, 0, R.id.ll_item_collect);
		// After leaving delete mode, row 0's key shows play_2 because its playback was paused.
		assertEquals(R.drawable.play_2, ContentActivityTest.resId(list.findViewById(R.id.paly_childitem_collect)));
		list.findViewById(R.id.delete_childitem_collect).performClick();
		Host.pump();
		// Delete mode opened from row 0 starts with only that row checked.
		assertArrayEquals(new boolean[] { true, false },
				((CollectDeleteExListAdapter) list.getExpandableListAdapter()).getChoosed());
		screen.findViewById(R.id.ll_confirm_delete_collect).performClick();
		// Row 0 held article 20, so article 12 is left as the only stored favourite.
		assertEquals(12, CollectUtils.getCollect().get(0).getId());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Deleting sends the remove count, which brings article 20 back to its count from before
		// it was saved.
		Host.waitUntil("the favourite counted off", 5000, () -> serverCount(20, "saveCount") == saves20);
		back(screen);
		// Back outside delete mode finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void downloadsFollowTheNetworkAndPlayFromTheStoredFile() {
		final SourceEntity article = Screens.article(14);
		ContentActivity content = Screens.open(article);
		// Network code 0, no connection, is refused with a toast and starts nothing.
		Host.setNetwork(0);
		setting(content, R.id.btn_download_content);
		assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
		Host.setNetwork(1);
		// Code 1, mobile data, asks before downloading.
		setting(content, R.id.btn_download_content);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将使用3G下载，继续?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pumpFor(300);
		// Even after confirming on mobile data, article 14 is not marked downloaded 300 ms later.
		assertFalse(DownloadUtils.isDownloaded(14));

		// Wi-Fi: 开始下载！; the download list follows the service's progress; 下载完成！ on the article screen.
		Host.setNetwork(2);
		content.findViewById(R.id.tv_content_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_content).performClick();
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
		// The list opens before DownloadService gets the intent: a download ended before it reports to no list.
		Host.waitWithoutPumping("the download asked for", 5000,
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertFalse(takesVolumeKey(screen));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list_download);
		final TextView done = (TextView) list.getChildAt(0).findViewById(R.id.complete_item_download);
		// Polls the first row's status text until the completion broadcast has reached it.
		Host.waitUntil("the download", 5000, () -> done.getText().toString().equals("已完成下载"));
		assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
		// A hand-made broadcast of half the voiceSize, with no ISCOMPLETE extra; for a 200000-byte
		// file, 100000 shows as 已完成 50%.
		Intent half = new Intent("DOWNLOAD_ACTION").putExtra("ARTICLE", 14).putExtra("PROGRESS", article.getVoiceSize() / 2);
		RuntimeEnvironment.getApplication().sendBroadcast(half);
		Host.pump();
		assertEquals("已完成 50%", done.getText().toString());
		File mp3 = new File(DownloadUtils.getDownVoiceUri(article, 0));
		// The stored file must be exactly voiceSize bytes long.
		assertEquals(article.getVoiceSize(), mp3.length());
		setting(content, R.id.btn_download_content);
		// Asking again for an article that is already stored is refused with a toast.
		assertEquals("文章已下载完成", ShadowToast.getTextOfLatestToast());

		// Downloaded: the article shows the stored image and plays the stored mp3, offline too.
		Host.setServerReachable(false);
		final ContentActivity offline = Screens.open(article);
		// The server is unreachable, so this image can only come from storage.
		Host.waitUntil("the stored image", 5000, () -> ContentActivityTest.hasImage((ImageView) offline.findViewById(R.id.iv_content_0)));
		// Counts the commands handed so far, so nextPlay only looks at the ones after this tap.
		int handed = Host.handed.size();
		offline.findViewById(R.id.tv_content_read_1).performClick();
		// The play URL is the stored file's path, not voiceUrl.
		assertEquals(mp3.getPath(), ListeningTest.nextPlay(handed).getStringExtra("URL"));
		back(offline);
		Host.setServerReachable(true);

		// The list: a second download on top; the older row plays its stored file to the end.
		setting(Screens.open(Screens.article(2)), R.id.btn_download_content);
		// Polls for 2.mp3 in the same folder as article 14's file.
		Host.waitUntil("the second download", 5000, () -> new File(mp3.getParent(), "2.mp3").length() > 0);
		screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		list = (ExpandableListView) screen.findViewById(R.id.list_download);
		// The newest download comes first, so article 14 is now group 1.
		assertEquals(2, ((SourceEntity) list.getExpandableListAdapter().getGroup(0)).getId());
		longPress(list, 1, R.id.ll_item_download);
		handed = Host.handed.size();
		list.findViewById(R.id.paly_childitem_download).performClick();
		assertEquals(mp3.getPath(), ListeningTest.nextPlay(handed).getStringExtra("URL"));
		Host.waitUntilPlaying();
		// Plays through to the end of the file; the row's key should then return to play_2.
		Host.playToEnd(Duration.ofSeconds(30));
		final View key = list.findViewById(R.id.paly_childitem_download);
		Host.waitUntil("the end", 5000, () -> ContentActivityTest.resId(key) == R.drawable.play_2);

		// A delete tap on the other row while one plays pauses the playing row, whose key shows play again.
		list.findViewById(R.id.paly_childitem_download).performClick();
		Host.waitUntilPlaying();
		longPress(list, 0, R.id.ll_item_download);
		list.findViewById(R.id.delete_childitem_download).performClick();
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		// ARTICLE 1 is the row position of article 14, the one playing.
		assertEquals(1, Host.lastPlayerCommand().getIntExtra("ARTICLE", -1));
		back(screen);
		longPress(list, 1, R.id.ll_item_download);
		// After leaving delete mode, row 1's key shows play_2 because its playback was paused.
		assertEquals(R.drawable.play_2, ContentActivityTest.resId(list.findViewById(R.id.paly_childitem_download)));

		list.findViewById(R.id.delete_childitem_download).performClick();
		Host.pump();
		assertTrue(list.getExpandableListAdapter() instanceof DownloadDeleteExListAdapter);
		screen.findViewById(R.id.ll_confirm_delete_download).performClick();
		// Delete mode was opened from row 1, so only article 14 is checked: confirming removes its
		// record and its mp3, while article 2 stays downloaded.
		assertFalse(DownloadUtils.isDownloaded(14));
		assertFalse(mp3.exists());
		assertTrue(DownloadUtils.isDownloaded(2));
		// After confirming, the screen returns to the normal adapter.
		assertTrue(list.getExpandableListAdapter() instanceof DownloadExListAdapter);
	}
}
