/*
 * Drives the recordings screen through one long scenario. Recordings for articles 25 and 14 are
 * saved before the screen opens. The newest is then played, paused and played to its end from the
 * bottom bar, and the older is played and its article opened from its long-pressed row. Next the
 * recording being played is shared, and the newer one is deleted in delete mode. Every step works
 * on the same screen and list, so each check depends on the state the earlier steps leave.
 */
package com.melreren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melreren.activity.ContentActivity;
import com.melreren.activity.RecordActivity;
import com.melreren.data.SourceEntity;
import com.melreren.list.RecordDeleteExListAdapter;
import com.melreren.util.file.RecordUtils;

import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
	private RecordActivity screen;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/** A recording of the article as the article screen saves one (its mp3 stands in for a voice). */
	static byte[] record(SourceEntity article) throws Exception {
		// The bytes go to the path prepareRecordFile gives, and only then does addRecord register
		// them, with the length Host.mp3Millis reads from those same bytes; the returned bytes let
		// the test check at its end that the older file survived the delete.
		File file = new File(RecordUtils.prepareRecordFile(article));
		byte[] mp3 = Files.readAllBytes(new File("stubs/server/data/files/v" + article.getId() + ".mp3").toPath());
		Files.write(file.toPath(), mp3);
		RecordUtils.addRecord(article, Host.mp3Millis(mp3));
		return mp3;
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void longPress(ExpandableListView list, int group) {
		// getChildAt counts visible children, so the index equals the group only while the list is
		// shown from its top; the pump lets the long click's effects run before the caller looks.
		list.getChildAt(group).findViewById(R.id.ll_item_record).performLongClick();
		Host.pump();
	}

	@Test
	public void recordingsPlayDeleteAndShare() throws Exception {
		SourceEntity older = Screens.article(25);
		SourceEntity newer = Screens.article(14);
		byte[] olderMp3 = record(older);
		record(newer);
		screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list_record);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Group 0 is the newer recording (article 14), titled 录音1, so rows are listed newest
		// first; the older one shows as 录音0 later on.
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tittle_item_record);
		assertTrue(title.getText().toString(), title.getText().toString().startsWith("录音1/00:2"));
		assertEquals("来源 " + newer.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.source_item_record)).getText().toString());

		// The bottom bar plays the newest recording, pauses it and plays it to its end.
		screen.findViewById(R.id.btn_play_record).performClick();
		Intent play = ListeningTest.nextPlay(0);
		assertEquals("recorder", play.getStringExtra("USER"));
		// The player is handed the stored file of the newest recording for article 14.
		assertEquals(RecordUtils.getLastRecord(14).getVoiceUri(), play.getStringExtra("URL"));
		Host.waitUntil("its progress", 5000, () -> text(R.id.tv_progress_record).equals("Reading:录音1\n00:00"));
		// A report of before the pause would set the bar playing again.
		Host.withReportsHeld(() -> {
			screen.findViewById(R.id.btn_play_record).performClick();
			// The key turns to play at once on the click, before the pause command has reached the
			// player.
			assertEquals(R.drawable.play, ContentActivityTest.resId(screen.findViewById(R.id.btn_play_record)));
			Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		});
		screen.findViewById(R.id.btn_play_record).performClick();
		Host.waitUntilPlaying();
		// 30 s is more than the 00:2x length the row title shows.
		Host.playToEnd(Duration.ofSeconds(30));
		Host.waitUntil("the end", 5000, () -> text(R.id.tv_progress_record).equals("Reading:录音1\nfinish"));

		// A long press opens a row; its play key plays that recording, 来源 opens the article.
		longPress(list, 1);
		// Taken before the click, so nextPlay is given the position of the first intent this click
		// can add to Host.handed.
		int handed = Host.handed.size();
		list.findViewById(R.id.paly_childitem_record).performClick();
		play = ListeningTest.nextPlay(handed);
		assertEquals(1, play.getIntExtra("ARTICLE", -1));
		// While its recording plays, the row's key shows pause_3, and the bottom bar switches to
		// 录音0.
		assertEquals(R.drawable.pause_3, ContentActivityTest.resId(list.findViewById(R.id.paly_childitem_record)));
		Host.waitUntil("the bottom bar to follow", 5000, () -> text(R.id.tv_progress_record).startsWith("Reading:录音0"));
		list.findViewById(R.id.source_childitem_record).performClick();
		Intent source = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), source.getComponent().getClassName());
		// Row 1 holds the older recording, so 来源 opens the article screen with article 25.
		assertEquals(25, ((SourceEntity) source.getSerializableExtra("sourceEntity")).getId());

		// Share uploads the recording being played to the share host and shares its link.
		screen.findViewById(R.id.btn_share_record).performClick();
		Host.pump();
		String link = "http://share-host.example/api/mp3.do?id=25&mp3=0_25.mp3";
		assertEquals(link, ShareSDK.shared.get(ShareSDK.shared.size() - 1).params.getUrl());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The upload is polled until the link answers with bytes; any read error counts as not
		// yet.
		Host.waitUntil("the upload", 5000, () -> {
			try {
				return Host.read(link).length > 0;
			} catch (Exception e) {
				return false;
			}
		});

		// Delete: the open row's delete key enters delete mode with that row checked; 确认删除 removes it.
		list.findViewById(R.id.delete_childitem_record).performClick();
		Host.pump();
		assertTrue(list.getExpandableListAdapter() instanceof RecordDeleteExListAdapter);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_confirm_delete_record).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.bottom_record).getVisibility());
		RecordDeleteExListAdapter delete = (RecordDeleteExListAdapter) list.getExpandableListAdapter();
		// The delete key was pressed on open row 1, so delete mode starts with only that row
		// checked.
		assertArrayEquals(new boolean[] { false, true }, delete.getChoosed());
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		// Clicking row 0 checks it and clicking row 1 unchecks it, leaving only the newer
		// recording chosen.
		assertArrayEquals(new boolean[] { true, false }, delete.getChoosed());
		File newerFile = new File(RecordUtils.getLastRecord(14).getVoiceUri());
		screen.findViewById(R.id.ll_confirm_delete_record).performClick();
		// Advances the main looper clock by 400 ms so work posted by the confirm runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(newerFile.exists());
		assertEquals(1, RecordUtils.getRecord().size());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// With the newer recording gone, the bottom bar shows the remaining 录音0 at its start.
		assertEquals("Reading:录音0\n00:00", text(R.id.tv_progress_record));
		// The older file still holds exactly the bytes record wrote.
		assertArrayEquals(olderMp3, Files.readAllBytes(new File(RecordUtils.getLastRecord(25).getVoiceUri()).toPath()));
	}
}
