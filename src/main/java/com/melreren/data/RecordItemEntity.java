package com.melreren.data;

import java.io.Serializable;

/**
 * One recording of the user's own reading: its number, the article, the mp3 file and its length
 * in ms.
 */
public class RecordItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private SourceEntity sourceEntity;
	/**
	 * This is a local file path, which ShareRecordThread opens with FileInputStream.
	 */
	private String voiceUri;
	private int duration;

	/**
	 * ShareRecordThread names the upload from id and the article id, e.g. recording 3 of article
	 * 12 becomes 3_12.mp3.
	 */
	public RecordItemEntity(int id, SourceEntity sourceEntity, String voiceUri, int duration) {
		this.id = id;
		this.sourceEntity = sourceEntity;
		this.voiceUri = voiceUri;
		this.duration = duration;
	}
	public int getId() {
		return id;
	}
	public SourceEntity getSourceEntity() {
		return sourceEntity;
	}
	public String getVoiceUri() {
		return voiceUri;
	}
	public int getDuration() {
		return duration;
	}
}
