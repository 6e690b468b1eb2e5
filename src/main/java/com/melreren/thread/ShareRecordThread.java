/*
 * Runs once on its own thread. It builds the upload address from the article id and a file name
 * made of the recording id, an underscore, the article id and .mp3; recording 3 of article 12
 * gives 3_12.mp3. It then streams the local file at getVoiceUri as the POST body in 8 KB chunks.
 */
package com.melreren.thread;

import com.melreren.data.RecordItemEntity;
import com.melreren.util.HttpUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads a recording's mp3 so the link that ShareUtils.getShareRecordContent builds serves it.
 */
public class ShareRecordThread extends Thread {
	private RecordItemEntity recordItemEntity;

	public ShareRecordThread(RecordItemEntity recordItemEntity) {
		this.recordItemEntity = recordItemEntity;
	}

	@Override
	public void run() {
		int sourceId = recordItemEntity.getSourceEntity().getId();
		String url = "http://share-host.example/api/upload.do?id=" + sourceId + "&mp3="
				+ recordItemEntity.getId() + "_" + sourceId + ".mp3";
		try {
			HttpURLConnection conn = HttpUtils.open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "audio/mpeg");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(recordItemEntity.getVoiceUri());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			// Reading the response code completes the request; the code's value is not checked.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
