/*
 * Static helpers for thumbnails. getImage fetches and decodes a Bitmap through HttpUtils.open,
 * getTitle percent-encodes an address's file name, and zoomImg rescales. getBytes and getBitmap
 * convert to and from PNG bytes for ListCacheEntity. The scaling and byte helpers return null for
 * null input instead of throwing.
 */
package com.melreren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class ImageService {

	public static Bitmap getImage(String url) throws Exception {
		HttpURLConnection conn = HttpUtils.open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A reply other than 200 throws instead of returning null, so callers must catch.
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				// BitmapFactory.decodeStream returns null for data it cannot decode, so a 200
				// reply can still give null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The address to load: the file name (last path segment) percent-encoded as UTF-8.
	 */
	public static String getTitle(String url) {
		int slash = url.lastIndexOf('/');
		try {
			// Example: .../img/a b.jpg becomes .../img/a%20b.jpg. URLEncoder writes a space as +,
			// hence the replace; the folder part is left as it is.
			return url.substring(0, slash + 1)
					+ URLEncoder.encode(url.substring(slash + 1), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static byte[] getBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
