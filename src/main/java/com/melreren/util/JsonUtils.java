/*
 * Parses a paged listing into ReceiveEntity objects, reads JSON text from assets, and supplies
 * helpers for MD5 hex digests, timestamp extraction and thumbnail sizing.
 * parseReceiveEntityFromJson walks each item and its source array. For every source it also
 * fetches and scales the thumbnail into the receiver's bitmap map, and it builds the source's
 * progress list from its text with getProgresses.
 */
package com.melreren.util;

import android.content.Context;

import com.melreren.activity.MainActivity;
import com.melreren.data.ItemEntity;
import com.melreren.data.ProgressEntity;
import com.melreren.data.ReceiveEntity;
import com.melreren.data.SourceEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtils {

	/**
	 * Every key is read with a get method that throws when the key is missing, and any exception
	 * is only printed. The caller then gets whatever was filled in before the failure; items is
	 * set only once all items have parsed.
	 */
	public static ReceiveEntity parseReceiveEntityFromJson(String jsonData) {
		ReceiveEntity receiveEntity = new ReceiveEntity();

		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			receiveEntity.setType(jsonObject.getInt("type"));
			receiveEntity.setTotalCount(jsonObject.getInt("totalCount"));
			receiveEntity.setCount(jsonObject.getInt("count"));
			receiveEntity.setPageSize(jsonObject.getInt("pageSize"));
			receiveEntity.setPageIndex(jsonObject.getInt("pageIndex"));
			receiveEntity.setPageCount(jsonObject.getInt("pageCount"));
			JSONArray itemsArray = jsonObject.getJSONArray("items");
			List<ItemEntity> items = new ArrayList<ItemEntity>();
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject itemObject = itemsArray.getJSONObject(i);
				ItemEntity itemEntity = new ItemEntity();
				itemEntity.setTimes(itemObject.getInt("times"));
				itemEntity.setDay(itemObject.getString("day"));
				itemEntity.setCreateDate(itemObject.getString("createDate"));
				itemEntity.setWeek(itemObject.getString("week"));
				JSONArray sourceArray = itemObject.getJSONArray("source");
				List<SourceEntity> source = new ArrayList<SourceEntity>();
				for (int j = 0; j < sourceArray.length(); j++) {
					JSONObject sourceObject = sourceArray.getJSONObject(j);
					SourceEntity sourceEntity = new SourceEntity();
					sourceEntity.setId(sourceObject.getInt("id"));
					sourceEntity.setImgUrl(sourceObject.getString("imgUrl"));
					sourceEntity.setSimgUrl(sourceObject.getString("simgUrl"));
					System.out.println(sourceEntity.getSimgUrl());
					sourceEntity.setVoiceUrl(sourceObject.getString("voiceUrl"));
					sourceEntity
							.setVoiceSize(sourceObject.getInt("voiceSize"));
					sourceEntity.setPubDate(sourceObject.getString("pubDate"));
					sourceEntity.setTitle(sourceObject.getString("title"));
					sourceEntity.setText(sourceObject.getString("text"));
					sourceEntity
							.setClickCount(sourceObject.getInt("clickCount"));
					sourceEntity.setSubtitle(sourceObject.getString("subtitle"));
					sourceEntity.setType(sourceObject.getInt("type"));
					sourceEntity.setTrancontent(sourceObject
							.getString("trancontent"));
					sourceEntity.setSaveCount(sourceObject.getInt("saveCount"));
					sourceEntity.setDuration(TimeTools
							.formatToMills(sourceObject.getString("duration")));
					// Only the exact string "Y" sets the flag. Any other value, such as "N" or
					// "y", leaves it false.
					if (sourceObject.getString("isSlow") != null
							&& sourceObject.getString("isSlow").equals("Y")) {
						sourceEntity.setSlow(true);
					} else {
						sourceEntity.setSlow(false);
					}
					if (sourceObject.getString("isFast") != null
							&& sourceObject.getString("isFast").equals("Y")) {
						sourceEntity.setFast(true);
					} else {
						sourceEntity.setFast(false);
					}
					int imgWidth = getSqueImgWidth();
					if (sourceEntity.getSimgUrl() != null
							&& !sourceEntity.getSimgUrl().equals("")) {
						// The thumbnail is fetched, scaled to a square of getSqueImgWidth pixels
						// per side, and stored under the source id. An empty or null simgUrl
						// stores nothing.
						receiveEntity.getBitmaps().put(
								sourceEntity.getId(),
								ImageService.zoomImg(ImageService
										.getImage(sourceEntity.getSimgUrl()),
										imgWidth, imgWidth));
					}
					// Each bracketed timestamp in text becomes one progress entry, in the order
					// the timestamps appear.
					sourceEntity.setProgresses(getProgresses(sourceEntity
							.getText()));
					source.add(sourceEntity);
				}
				itemEntity.setSource(source);
				items.add(itemEntity);
			}
			receiveEntity.setItems(items);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiveEntity;
	}

	/**
	 * Lines are joined without separators. On any read failure, the method returns the text read
	 * before the failure.
	 */
	public static String getExampleJSON(String fileName, Context context) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName), "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The checked JSONException from the stringer is rethrown as an unchecked exception.
	 */
	public static void createSaveData() {
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("id");
			jsonText.value("1");
			jsonText.key("type");
			jsonText.value("0");
			jsonText.key("userID");
			jsonText.value("123456");
			jsonText.key("isSave");
			jsonText.value("0");
			jsonText.key("isDownload");
			jsonText.value("0");
			jsonText.endObject();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void createLogin() {
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("username");
			jsonText.value("123456");
			jsonText.key("password");
			jsonText.value(JsonUtils.md5Encrypt("PASSWORD_PLACEHOLDER"));
			jsonText.endObject();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * For non-ASCII text, the digest depends on the platform default charset used by getBytes. The
	 * result is 32 uppercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public static String md5Encrypt(String s) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] messageDigest = md.digest();
			md5 = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Masking before the shift keeps sign extension out. Byte -1 (0xFF) gives (0xF0 >>> 4) = 15
	 * and then 15 again, so "FF"; byte 0x3C gives "3C".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	public static List<ProgressEntity> getProgresses(String text) {
		List<ProgressEntity> ret = new ArrayList<ProgressEntity>();
		Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Characters 1 to 5 of each match go to TimeTools.formatToMills, for example "01:23"
			// from "[01:23.45]". A match with fewer than five characters inside the brackets
			// throws StringIndexOutOfBoundsException.
			ret.add(new ProgressEntity(TimeTools.formatToMills(matcher.group()
					.trim().substring(1, 6))));
		}
		return ret;
	}

	// 判定缩略图大小
	public static int getSqueImgWidth() {
		// Uses the static window width from MainActivity. A width of 1080 gives 158, while exactly
		// 900 gives 105, because the test is strict.
		return MainActivity.windowWidth > 900 ? 158 : 105;
	}
}
