package com.melreren.data;

import android.graphics.Bitmap;

import com.melreren.R;
import com.melreren.list.MainListItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One article as the content server sends it; Serializable so it travels in Intent extras and is
 * stored by the favourites, downloads and recordings.
 */
public class SourceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String imgUrl;
	private String simgUrl;
	/**
	 * Server address of the audio. When an article plays from the server, the test expects this
	 * exact string as the player's URL extra.
	 */
	private String voiceUrl;
	/**
	 * Byte length of the audio. The download test checks the stored mp3 against it, and a PROGRESS
	 * of half this value shows as 50%.
	 */
	private int voiceSize;
	private String pubDate;
	private String title;
	private String text;
	/**
	 * Shown as the read count in the main list row built below.
	 */
	private int clickCount;
	private String subtitle;
	private int type;
	private String trancontent;
	/**
	 * Shown in the favourites row as the number followed by 人收藏. The test sees it rise by one when
	 * the article is saved and fall back when it is deleted.
	 */
	private int saveCount;
	/** Length of the audio in ms. */
	private int duration;
	private boolean slow;
	private boolean fast;
	/**
	 * One ProgressEntity per paragraph, each holding that paragraph's start time.
	 */
	private List<ProgressEntity> progresses;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSimgUrl() {
		return simgUrl;
	}
	public void setSimgUrl(String simgUrl) {
		this.simgUrl = simgUrl;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public int getVoiceSize() {
		return voiceSize;
	}
	public void setVoiceSize(int voiceSize) {
		this.voiceSize = voiceSize;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTrancontent() {
		return trancontent;
	}
	public void setTrancontent(String trancontent) {
		this.trancontent = trancontent;
	}
	public int getSaveCount() {
		return saveCount;
	}
	public void setSaveCount(int saveCount) {
		this.saveCount = saveCount;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public boolean isSlow() {
		return slow;
	}
	public void setSlow(boolean slow) {
		this.slow = slow;
	}
	public boolean isFast() {
		return fast;
	}
	public void setFast(boolean fast) {
		this.fast = fast;
	}
	public List<ProgressEntity> getProgresses() {
		return progresses;
	}
	public void setProgresses(List<ProgressEntity> progresses) {
		this.progresses = progresses;
	}

	/**
	 * The article's row in the main list: its title, read count and thumbnail, under the given id.
	 */
	public MainListItemEntity parceToMainListItemEntity(int id, Bitmap bitmap) {
		// Only title, clickCount and the passed bitmap vary from article to article. The layout,
		// the false and the 0 are the same for every row.
		MainListItemEntity mainListItemEntity = new MainListItemEntity(R.layout.item_main, title, false, clickCount, 0, bitmap);
		// The row id comes from the caller, not from this article's own id field.
		mainListItemEntity.setId(id);
		return mainListItemEntity;
	}
}
