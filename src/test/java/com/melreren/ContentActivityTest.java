/*
 * Robolectric tests of the article screen, each run between Host.setUp and Host.tearDown. They
 * open an article from the list and check its title, text page, translation and image. They cover
 * the tab switch and the size dialog, including a size that carries over to the next article, and
 * Back pausing the audio. One test re-fetches an image after the server comes back, and another
 * shows the rating prompt counting opens and obeying its refuse, no-notice and rate buttons.
 */
package com.melreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melreren.activity.ContentActivity;
import com.melreren.activity.MainActivity;
import com.melreren.data.ReadDataEntity;
import com.melreren.data.SourceEntity;
import com.melreren.util.IntroduceUtil;
import com.melreren.util.file.FileUtils;
import com.melreren.util.file.HistoryUtils;
import com.melreren.view.GradleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
	@Before
	public void setUp() throws Exception {
		// Points the app's addresses at the content server and clears the intents recorded for
		// services, so lastPlayerCommand sees only this test's commands.
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for the app's background threads and runs what they post while this test's screens
		// still exist, then destroys the services; without it, late work would land in the next
		// test.
		Host.tearDown();
	}

	/**
	 * Reads, through Robolectric's shadow, which drawable resource the view's background was
	 * created from, so on/off button images can be compared by id.
	 */
	static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Any drawable other than a BitmapDrawable with a bitmap, or no drawable at all, counts as not
	 * loaded.
	 */
	static boolean hasImage(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	/** A tap that the user can make: the view is on screen. */
	static void tapShown(View view) {
		// performClick alone would also fire on a view that is hidden itself or under a hidden
		// parent; isShown makes such a tap fail the test.
		assertTrue(view.isShown());
		view.performClick();
	}

	@Test
	public void articleFromListShowsTextTranslationAndStoredSize() {
		ListView list = MainActivityTest.openList(MainActivity.class);
		SourceEntity article = MainActivityTest.tap(list, 2);
		final ContentActivity content = Screens.open(article);
		// Opening the article must already have recorded it in the read history.
		assertTrue(HistoryUtils.isRead(article.getId()));

		assertEquals(article.getTitle(), ((TextView) content.findViewById(R.id.tv_content_tittle_0)).getText().toString());
		assertEquals(article.getSubtitle(), ((TextView) content.findViewById(R.id.tv_content_tittle_1)).getText().toString());
		WebView web = (WebView) content.findViewById(R.id.webview_content);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The text carries bracketed markers; element 1 of the split is the text between the first
		// two markers, e.g. "[a]Hallo[b]Welt" splits into "", "Hallo", "Welt", giving "Hallo".
		String firstParagraph = article.getText().split("\\[(.*?)\\]")[1];
		// The page is passed as the failure message, so a mismatch prints what was actually
		// loaded.
		assertTrue(page, page.contains("<font id=0 onclick='listener(this)'>" + firstParagraph + "</font>"));
		assertFalse(page.contains("###"));
		String translation = ((TextView) content.findViewById(R.id.tv_translate_content)).getText().toString();
		// Only the translation's first line is checked against the shown text.
		assertTrue(translation, translation.contains(article.getTrancontent().split("\n")[0]));
		// The image arrives asynchronously; waitUntil keeps handing on service intents and running
		// the main looper for up to 5 seconds.
		Host.waitUntil("the article image", 5000, () -> hasImage((ImageView) content.findViewById(R.id.iv_content_0)));

		// 原文/译文 tabs switch sides: each side shows the tab to the other one.
		tapShown(content.findViewById(R.id.tv_content_translate_0));
		assertEquals(View.VISIBLE, content.findViewById(R.id.layout_content_translate).getVisibility());
		assertEquals(View.INVISIBLE, content.findViewById(R.id.layout_content_original).getVisibility());
		assertEquals(R.drawable.translate_chn_on, resId(content.findViewById(R.id.tv_stay_tab_translate_content)));
		// The original-side tab sits inside the translation layout, so it can be tapped only after
		// the first switch.
		tapShown(content.findViewById(R.id.tv_content_original_1));
		assertEquals(View.VISIBLE, content.findViewById(R.id.layout_content_original).getVisibility());
		assertEquals(View.INVISIBLE, content.findViewById(R.id.layout_content_translate).getVisibility());
		assertEquals(R.drawable.translate_de_on, resId(content.findViewById(R.id.tv_stay_tab_original_content)));

		// The 设置 dialog's big size is stored, sizes the page and the translation, and marks its button.
		content.findViewById(R.id.tv_content_set).performClick();
		// The dialog is taken as the newest one Robolectric saw shown, which is the one the button
		// just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_bigsize_content).performClick();
		assertEquals(2, FileUtils.getTextSize());
		// The web page is resized by a JavaScript URL, so its size shows up as the last loaded URL
		// rather than in the page data.
		assertEquals("javascript:callJSSize(20)", shadowOf(web).getLastLoadedUrl());
		assertEquals(20f, ((TextView) content.findViewById(R.id.tv_translate_content)).getTextSize(), 0.01);
		assertEquals(R.drawable.bigsize_on_content, resId(dialog.findViewById(R.id.btn_bigsize_content)));
		assertEquals(R.drawable.midsize_off_content, resId(dialog.findViewById(R.id.btn_midsize_content)));

		// The next article opens with the stored size; Back leaves it and pauses its audio.
		ContentActivity next = Screens.open(Screens.article(3));
		assertEquals("javascript:callJSSize(20)", shadowOf((WebView) next.findViewById(R.id.webview_content)).getLastLoadedUrl());
		next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next.isFinishing());
		// The pause goes out as a service intent, so the test pumps until PlayerService has been
		// handed one; TYPE 2 is pause in Host's list.
		Host.waitUntil("the pause", 5000, () -> Host.lastPlayerCommand() != null);
		assertEquals(2, Host.lastPlayerCommand().getIntExtra("TYPE", -1));
	}

	@Test
	public void imageThatDidNotLoadIsFetchedAgainOnTap() {
		SourceEntity article = Screens.article(5);
		// Moves the proxy to a closed port, so the image request fails; pumpFor then gives the
		// failed load time to finish, since failure leaves no sign to wait for.
		Host.setServerReachable(false);
		final ContentActivity content = Screens.open(article);
		Host.pumpFor(500);
		final ImageView image = (ImageView) content.findViewById(R.id.iv_content_0);
		assertFalse(hasImage(image));
		Host.setServerReachable(true);
		image.performClick();
		Host.waitUntil("the image", 5000, () -> hasImage(image));

		content.findViewById(R.id.iv_back_content).performClick();
		assertTrue(content.isFinishing());
	}

	/**
	 * Writes the rating state straight into IntroduceUtil's storage as JSON, so a test can jump to
	 * any open count and flag combination.
	 */
	static void storeRating(int times, boolean show, boolean grade) {
		ReadDataEntity data = new ReadDataEntity();
		data.setTimes(times);
		data.setShow(show);
		data.setGrade(grade);
		IntroduceUtil.saveData(RuntimeEnvironment.getApplication(), new Gson().toJson(data));
	}

	static ReadDataEntity storedRating() {
		return new Gson().fromJson(IntroduceUtil.getData(RuntimeEnvironment.getApplication()), ReadDataEntity.class);
	}

	/** Opens an article; the rating prompt it shows, or null. */
	static GradleDialog openAndGetPrompt(SourceEntity article) {
		// Dialogs shown earlier are skipped by starting at this count, so an older prompt still in
		// the list is not returned.
		int shown = ShadowDialog.getShownDialogs().size();
		Screens.open(article);
		for (int i = shown; i < ShadowDialog.getShownDialogs().size(); i++) {
			if (ShadowDialog.getShownDialogs().get(i) instanceof GradleDialog) {
				return (GradleDialog) ShadowDialog.getShownDialogs().get(i);
			}
		}
		return null;
	}

	@Test
	public void ratingPromptFollowsItsRules() {
		SourceEntity article = Screens.article(7);
		// Opens 1 to 4 show nothing; the fifth shows the prompt, and the stored count reads 5.
		for (int open = 1; open <= 4; open++) {
			assertNull("open " + open, openAndGetPrompt(article));
		}
		GradleDialog prompt = openAndGetPrompt(article);
		assertNotNull(prompt);
		assertEquals(5, storedRating().getTimes());

		// 拒绝 starts the count again.
		prompt.findViewById(R.id.jujue).performClick();
		assertEquals(0, storedRating().getTimes());
		assertNull(openAndGetPrompt(article));

		// 不再提醒: only past the 99th open.
		storeRating(3, false, false);
		openAndGetPrompt(article);
		openAndGetPrompt(article).findViewById(R.id.no_notice).performClick();
		assertTrue(storedRating().isShow());
		// With the flag set and the count at 98, the next open still shows nothing and the
		// following one shows the prompt.
		storeRating(98, true, false);
		assertNull(openAndGetPrompt(article));
		prompt = openAndGetPrompt(article);
		assertNotNull(prompt);

		// 去评分 opens the market link, and the prompt never shows again.
		prompt.findViewById(R.id.gradle).performClick();
		// The rate button starts a chooser whose wrapped intent carries the market link.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.melreren", market.getDataString());
		assertTrue(storedRating().isGrade());
		// Once the rate flag is set, even a count of 500 with the show flag cleared brings no
		// prompt.
		storeRating(500, false, true);
		assertNull(openAndGetPrompt(article));
	}
}
