/*
 * Plain holder for one day of the list: the day and week labels, a times value, a creation date
 * and the day's articles as SourceEntity objects. It is Serializable because ListCacheEntity
 * stores these item lists as they are.
 */
package com.melreren.data;

import java.io.Serializable;
import java.util.List;

/**
 * One day of the news list with its articles.
 */
public class ItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int times;
	private String day;
	private String createDate;
	private String week;
	private List<SourceEntity> source;

	public void setTimes(int times) {
		this.times = times;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public List<SourceEntity> getSource() {
		return source;
	}
	public void setSource(List<SourceEntity> source) {
		this.source = source;
	}
}
