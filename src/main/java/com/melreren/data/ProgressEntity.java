package com.melreren.data;

import java.io.Serializable;

/**
 * A paragraph's start in the article's audio, in ms.
 */
public class ProgressEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int time;

	/**
	 * The object is immutable after construction.
	 */
	public ProgressEntity(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}
}
