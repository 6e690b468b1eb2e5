package com.melreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melreren.activity.ContentActivity;
import com.melreren.data.RecordItemEntity;
import com.melreren.util.file.RecordUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private ContentActivity content;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.setNetwork(2);
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * The resource id of that view's background drawable.
	 */
	int background(int id) {
		return ContentActivityTest.resId(content.findViewById(id));
	}

	void click(int id) {
		content.findViewById(id).performClick();
		Host.pump();
	}

	/** The record bar slides in. */
	void slideIn() {
		Host.playInAnimation((ViewFlipper) content.findViewById(R.id.bottom_flipper));
	}

	@Test
	public void recordAndPlayBackOnTheArticleScreen() throws Exception {
		// The controller is kept so the test can pause and resume the screen later.
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("sourceEntity", Screens.article(25)));
		content = controller.setup().get();
		click(R.id.tv_content_read_1);
		Host.waitUntilPlaying();
		// The speed key (快) changes the article's track, not the recording's.
		click(R.id.tv_progress_speed);
		Host.waitUntil("the fast track", 5000, () -> "快".equals(((TextView) content.findViewById(R.id.tv_progress_speed)).getText().toString()));

		// 录音 pauses the article and slides in the record bar; recording starts once it is in.
		content.findViewById(R.id.tv_content_record_1).performClick();
		assertEquals(R.drawable.play, background(R.id.tv_content_read_1));
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		ViewFlipper flipper = (ViewFlipper) content.findViewById(R.id.bottom_flipper);
		// Child 1 is the record bar; it starts as soon as the key is pressed, but slides in only
		// when its animation is played.
		assertEquals(1, flipper.getDisplayedChild());
		slideIn();
		int blink = background(R.id.record_start);
		// The record key blinks while waiting, so its background changes within 700 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNotEquals(blink, background(R.id.record_start));
		// Real time, not looper time: the recording length checked below comes from this wait.
		Thread.sleep(1500);

		click(R.id.record_start);
		assertEquals(R.drawable.record_off, background(R.id.record_start));
		TextView badge = (TextView) content.findViewById(R.id.tv_recordcount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		RecordItemEntity record = RecordUtils.getLastRecord(25);
		assertTrue(record.getDuration() >= 1500);
		int millis = Host.mp3Millis(Host.read(record.getVoiceUri()));
		// The file is held to a looser 1000 ms than the stored duration's 1500 ms.
		assertTrue(millis + " ms", millis >= 1000);
		// A press right after the stop falls in the 1.1 s window and is refused.
		click(R.id.record_start);
		assertEquals("操作过快！", ShadowToast.getTextOfLatestToast());

		// record_play plays the recording's one file back (ARTICLE -1, SPEED 0) and pauses it; played
		// again, the key goes back to record_play at its end.
		int handed = Host.handed.size();
		click(R.id.record_play);
		assertEquals(R.drawable.record_pause, background(R.id.record_play));
		Intent play = ListeningTest.nextPlay(handed);
		assertEquals(record.getVoiceUri(), play.getStringExtra("URL"));
		assertEquals(-1, play.getIntExtra("ARTICLE", 0));
		assertEquals(0, play.getIntExtra("SPEED", -1));
		Host.waitUntilPlaying();
		click(R.id.record_play);
		assertEquals(R.drawable.record_play, background(R.id.record_play));
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand().getIntExtra("TYPE", -1) == 2);
		assertEquals(record.getVoiceUri(), Host.lastPlayerCommand().getStringExtra("URL"));
		click(R.id.record_play);
		Host.waitUntilPlaying();
		// Looper time past the recording's length, so its end is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 500));
		Host.waitUntil("the end", 5000, () -> background(R.id.record_play) == R.drawable.record_play);

		// The return key goes back to the play bar.
		click(R.id.record_return);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals(25000, ((ProgressBar) content.findViewById(R.id.progress_content)).getMax());

		// Leaving the screen while recording saves the recording.
		click(R.id.tv_content_record_1);
		slideIn();
		Thread.sleep(500);
		controller.pause();
		// One recording from before, plus the one saved by the pause.
		assertEquals(2, RecordUtils.getRecordCount(25));
		assertTrue(new File(RecordUtils.getLastRecord(25).getVoiceUri()).length() > 0);
		// Back on the screen the record key starts a new recording.
		controller.resume();
		// Back on the screen the key shows it is not recording.
		assertEquals(R.drawable.record_off, background(R.id.record_start));
		Thread.sleep(1200); // past the 1.1 s after the last stop press in which presses are refused
		click(R.id.record_start);
		assertNotEquals(R.drawable.record_off, background(R.id.record_start));
		controller.pause();
	}

	/** Record playback reports ARTICLE -1: it moves the paragraph and colours nothing, past the last one too. */
	@Test
	public void recordPlaybackProgressPastLastParagraph() {
		content = Screens.open(Screens.article(25));
		Intent intent = new Intent("MEDIA_ACTION");
		intent.putExtra("USER", "content");
		intent.putExtra("ARTICLE", -1);
		intent.putExtra("TYPE", 1);
		intent.putExtra("PROGRESS", 21000);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.pump();
		// Sent a second time, so the check also covers a repeat of the same report.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.pump();
		// PROGRESS 21000 ms shows as 00:21.
		assertEquals("Reading:p3\n\u3000\u300000:21", ((TextView) content.findViewById(R.id.tv_progress_content_1)).getText().toString());
		// The last script loaded is the font size call, so no colouring script ran after the
		// reports.
		assertEquals("javascript:callJSSize(16)", shadowOf((android.webkit.WebView) content.findViewById(R.id.webview_content)).getLastLoadedUrl());
	}
}
