/*
 * Holds one row of the main list. The layout id decides the kind of row: date fields are used for
 * header rows, and the title, read flag, counts and thumbnail for article rows.
 */
package com.melreren.list;

import android.graphics.Bitmap;

public class MainListItemEntity {
	private int id;
	private int layoutID;
	private String day;
	private String week;
	private String tittle;
	/**
	 * MainListAdapter only logs this flag; it takes the read state from HistoryUtils by id.
	 */
	private boolean isRead;
	private int numRead;
	private int numRecord;
	private Bitmap bitmap;
	public int getLayoutID() {
		return layoutID;
	}
	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public int getNumRead() {
		return numRead;
	}
	public void setNumRead(int numRead) {
		this.numRead = numRead;
	}
	public int getNumRecord() {
		return numRecord;
	}
	public void setNumRecord(int numRecord) {
		this.numRecord = numRecord;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public MainListItemEntity() {
		super();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Builds a date header row; the title, counts and bitmap keep their defaults.
	 */
	public MainListItemEntity(int layoutID, String day, String week) {
		super();
		this.layoutID = layoutID;
		this.day = day;
		this.week = week;
	}
	/**
	 * Builds an article row. The id is not set here and has to be supplied through setId, because
	 * MainListAdapter looks up the read state by id.
	 */
	public MainListItemEntity(int layoutID, String tittle, boolean isRead,
			int numRead, int numRecord, Bitmap bitmap) {
		super();
		this.layoutID = layoutID;
		this.tittle = tittle;
		this.isRead = isRead;
		this.numRead = numRead;
		this.numRecord = numRecord;
		this.bitmap = bitmap;
	}
	@Override
	public String toString() {
		return "XMainListItemEntity [layoutID=" + layoutID + ", day=" + day
				+ ", week=" + week + ", tittle=" + tittle + ", isRead="
				+ isRead + ", numRead=" + numRead + ", numRecord=" + numRecord
				+ ", bitmap=" + bitmap + "]";
	}
}
