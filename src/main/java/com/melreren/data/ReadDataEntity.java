/*
 * Serializable holder for a times count and two flags, show and grade. All three are exposed
 * through getters and setters.
 */
package com.melreren.data;

import java.io.Serializable;

public class ReadDataEntity implements Serializable {
	/**
	 * Fixing this ID keeps serialized forms readable across compatible changes.
	 */
	private static final long serialVersionUID = -1614757517699509925L;
	private int times;
    private boolean isShow;
    private boolean isGrade;
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public boolean isGrade() {
		return isGrade;
	}
	public void setGrade(boolean isGrade) {
		this.isGrade = isGrade;
	}
}
