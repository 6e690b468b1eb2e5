package com.melreren.thread;

import com.melreren.util.HttpUtils;

/**
 * Reports one count for an article to the content server: 1 read, 2 collected (or downloaded
 * over mobile data), 3 downloaded over Wi-Fi, 4 removed from favourites.
 */
public class DoCountThread extends Thread {
	private int id;
	private int type;

	public DoCountThread(int id, int type) {
		this.id = id;
		this.type = type;
	}

	@Override
	public void run() {
		// Fire and forget: the reply is dropped, e.g. id 12, type 1 requests count_12_1.html.
		HttpUtils.get(HttpUtils.API_FOLDER + "count_" + id + "_" + type + ".html");
	}
}
