/*
 * Serializable bean for one content item: an id, trantext, index and text strings, save and
 * download ints, a voice URL and a voice size. It has plain getters and setters, a full
 * constructor and a no-argument one. Because it is Serializable, instances can be passed whole,
 * for example as intent extras.
 */
package com.melreren.data;

import java.io.Serializable;

public class ContentEntity implements Serializable {

	/**
	 * A fixed serialVersionUID lets previously serialized instances still deserialize after edits
	 * that keep the fields compatible. Changing this value makes those older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 123454321L;
	private int id;
	private String trantext;
	private String index;
	private String text;
	private int save;
	private String voiceUrl;
	private int download;
	private int voiceSize;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTrantext() {
		return trantext;
	}
	public void setTrantext(String trantext) {
		this.trantext = trantext;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getSave() {
		return save;
	}
	public void setSave(int save) {
		this.save = save;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public int getDownload() {
		return download;
	}
	public void setDownload(int download) {
		this.download = download;
	}
	public int getVoiceSize() {
		return voiceSize;
	}
	public void setVoiceSize(int voiceSize) {
		this.voiceSize = voiceSize;
	}
	/**
	 * Copies every argument into its field as given. Nothing is validated, so null strings are
	 * accepted.
	 */
	public ContentEntity(int id, String trantext, String index, String text,
			int save, String voiceUrl, int download, int voiceSize) {
		super();
		this.id = id;
		this.trantext = trantext;
		this.index = index;
		this.text = text;
		this.save = save;
		this.voiceUrl = voiceUrl;
		this.download = download;
		this.voiceSize = voiceSize;
	}
	/**
	 * Leaves the ints at 0 and the strings null until the setters are called.
	 */
	public ContentEntity() {
		super();
	}
	@Override
	public String toString() {
		// Lists every field in declaration order. Null strings print as "null".
		return "ContentEntity [id=" + id + ", trantext=" + trantext
				+ ", index=" + index + ", text=" + text + ", save=" + save
				+ ", voiceUrl=" + voiceUrl + ", download=" + download
				+ ", voiceSize=" + voiceSize + "]";
	}

}
