/*
 * Tests the storage helpers for read history, favourites, downloads, recordings and the list
 * cache. The tests cover ids that must match whole and never by substring, duplicates, list order,
 * deletion of entries and their files, recording numbering, and saved files that can't be read.
 * Each test builds entities with article(id) and compares the results as id arrays turned into
 * strings.
 */
package com.melreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melreren.data.RecordItemEntity;
import com.melreren.data.SourceEntity;
import com.melreren.thread.DownThread;
import com.melreren.util.file.CacheUtils;
import com.melreren.util.file.CollectUtils;
import com.melreren.util.file.DownloadUtils;
import com.melreren.util.file.HistoryUtils;
import com.melreren.util.file.RecordUtils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The index files of history, favourites, downloads and recordings: one entry a CRLF line. */
@RunWith(RobolectricTestRunner.class)
public class IndexFilesTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * The voice URL contains the id, so getDownVoiceUri results can be checked directly, e.g. id
	 * 12 gives ".../v12.mp3".
	 */
	static SourceEntity article(int id) {
		SourceEntity article = new SourceEntity();
		article.setId(id);
		article.setTitle("Artikel " + id);
		article.setVoiceUrl("http://api.example/api/v" + id + ".mp3");
		return article;
	}

	/**
	 * The list order is kept, so comparing Arrays.toString checks both the content and the order.
	 */
	static int[] ids(List<SourceEntity> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getId();
		}
		return ids;
	}

	@Test
	public void historyAndFavouritesMatchWholeIds() {
		// Id 2 must not count as read just because "2" appears inside "12".
		HistoryUtils.read(12);
		assertTrue(HistoryUtils.isRead(12));
		assertFalse(HistoryUtils.isRead(2));

		CollectUtils.addCollect(article(12));
		CollectUtils.addCollect(article(2));
		// Adding 12 twice leaves a single entry, and the list comes out in numeric order [1, 2,
		// 12], not in the order added or the text order.
		CollectUtils.addCollect(article(12));
		CollectUtils.addCollect(article(1));
		assertEquals("[1, 2, 12]", java.util.Arrays.toString(ids(CollectUtils.getCollect())));
		CollectUtils.deleteCollect(2);
		assertEquals("[1, 12]", java.util.Arrays.toString(ids(CollectUtils.getCollect())));
		CollectUtils.deleteCollect(12);
		CollectUtils.deleteCollect(1);
		assertEquals(0, CollectUtils.getCollect().size());
	}

	@Test
	public void downloadsKeepTheirFilesAndVoiceBySpeed() {
		// run() is called directly, so each download finishes on the test thread before the
		// asserts.
		new DownThread(Screens.article(12), RuntimeEnvironment.getApplication()).run();
		new DownThread(Screens.article(2), RuntimeEnvironment.getApplication()).run();
		assertTrue(DownloadUtils.isDownloaded(2));
		assertFalse(DownloadUtils.isDownloaded(1));
		assertEquals("[2, 12]", java.util.Arrays.toString(ids(DownloadUtils.getDownloadList())));
		// Speed 0 gives the local file for a downloaded article, speed 1 the remote URL even when
		// downloaded, and an article that isn't downloaded gives the remote URL at speed 0.
		String local = DownloadUtils.getDownVoiceUri(article(12), 0);
		assertTrue(local, local.endsWith("/melreren/download/12.mp3"));
		assertEquals("http://api.example/api/v12.mp3", DownloadUtils.getDownVoiceUri(article(12), 1));
		assertEquals("http://api.example/api/v3.mp3", DownloadUtils.getDownVoiceUri(article(3), 0));
		assertTrue(DownloadUtils.getDownloadedBitmap(12) != null);

		DownloadUtils.deleteDownload(2);
		assertFalse(DownloadUtils.isDownloaded(2));
		assertTrue(DownloadUtils.isDownloaded(12));
		// Deleting download 2 removes its image file next to the mp3 but leaves article 12's
		// image.
		assertFalse(new File(local.replace("12.mp3", "2.img")).exists());
		assertTrue(new File(local.replace("12.mp3", "12.img")).exists());
	}

	@Test
	public void recordingsAreNumberedCountedAndDeletedByArticle() {
		for (int i = 0; i < 12; i++) {
			// Files are named by record number then article id; record i gets duration 1000 * i,
			// so the last one is 11 with 11000.
			assertTrue(RecordUtils.prepareRecordFile(article(2)).endsWith("/melreren/record/" + i + "_2.mp3"));
			RecordUtils.addRecord(article(2), 1000 * i);
		}
		RecordUtils.addRecord(article(25), 500);
		assertEquals(12, RecordUtils.getRecordCount(2));
		assertEquals(1, RecordUtils.getRecordCount(25));
		assertEquals(0, RecordUtils.getRecordCount(5));
		assertNull(RecordUtils.getLastRecord(5));
		RecordItemEntity last = RecordUtils.getLastRecord(2);
		assertEquals(11, last.getId());
		assertEquals(11000, last.getDuration());
		assertTrue(last.getVoiceUri().endsWith("/melreren/record/11_2.mp3"));

		// After this deletion 12 records remain: 11 for article 2 and article 25's, which took id
		// 12 and comes first. The next file for article 2 is 13_2, so a freed number isn't reused.
		RecordUtils.deleteRecord(1, 2);
		List<RecordItemEntity> records = RecordUtils.getRecord();
		assertEquals(12, records.size());
		assertEquals(12, records.get(0).getId());
		assertEquals(11, records.get(1).getId());
		assertEquals(11, RecordUtils.getRecordCount(2));
		assertTrue(RecordUtils.prepareRecordFile(article(2)).endsWith("/13_2.mp3"));
	}

	@Test
	public void savedFilesOfOtherClassesOrCutShortAreSkipped() throws Exception {
		CollectUtils.addCollect(article(1));
		CollectUtils.addCollect(article(2));
		File dir = new File(Environment.getExternalStorageDirectory(), "melreren");
		// Overwrites favourite 1's file with a serialized Date; getCollect must skip it and still
		// return 2.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "collect/1")))) {
			out.writeObject(new java.util.Date());
		}
		assertEquals("[2]", java.util.Arrays.toString(ids(CollectUtils.getCollect())));

		new File(dir, "cache").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cache/listCache"))) {
			// Only the Java serialization stream header (magic 0xACED, version 5) and no object;
			// reading the list cache must give null rather than fail.
			out.write(new byte[] { (byte) 0xAC, (byte) 0xED, 0, 5 });
		}
		assertNull(CacheUtils.getListCache());
	}
}
