package com.melreren.util;

import android.content.Context;
import android.content.Intent;

import com.melreren.activity.CONST;
import com.melreren.util.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** The content server's folder: the list pages and the count calls lie beside CONST.testUrl. */
	public static final String API_FOLDER = CONST.testUrl.substring(0, CONST.testUrl.lastIndexOf('/') + 1);

	/**
	 * The list page of the stored section, 10 articles a page; "" on any failure.
	 */
	public static String doGet(int page) {
		// For example, page 2 of section 5 requests list_5_2_10.html.
		return get(API_FOLDER + "list_" + FileUtils.getClassifyType() + "_" + page + "_10.html");
	}

	/**
	 * The body of a GET as UTF-8; "" on any failure.
	 */
	public static String get(String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				// Any status other than 200 returns "", so callers cannot tell an error from an
				// empty body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				// Runs on every way out of the inner block, the early return included.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Saves url into fileUri, broadcasting DOWNLOAD_ACTION with the article id and the bytes so
	 * far while it runs, and ISCOMPLETE true once the file is whole.
	 */
	public static void downFile(String url, String fileUri, int id, Context context) {
		try {
			HttpURLConnection conn = open(url);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 reply creates no file and sends no broadcast.
					return;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(fileUri);
				byte[] buffer = new byte[8192];
				int total = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					// One broadcast per read, carrying the running total, e.g. reads of 8192 and
					// 4000 bytes report 8192, then 12192.
					sendDownload(context, id, total, false);
				}
				out.close();
				in.close();
				// Sent only after the file is closed, so a receiver acting on ISCOMPLETE finds the
				// file whole.
				sendDownload(context, id, total, true);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// A failure mid-stream leaves a partial file and sends no ISCOMPLETE broadcast.
			e.printStackTrace();
		}
	}

	/** A connection to url with the app's time limits. */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 5 s to connect and 10 s between reads. A timeout reaches the caller as an
		// exception.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static void sendDownload(Context context, int id, int progress, boolean isComplete) {
		Intent intent = new Intent(CONST.DOWNLOAD_ACTION);
		intent.putExtra("ARTICLE", id);
		intent.putExtra("PROGRESS", progress);
		intent.putExtra("ISCOMPLETE", isComplete);
		context.sendBroadcast(intent);
	}
}
