/*
 * Carries one play, stop or pause request to PlayerService as an Intent. start does not launch a
 * new thread; it hands the object to a shared single-thread executor. That executor's worker calls
 * run, which maps the url and speed to the actual audio address and starts the service.
 */
package com.melreren.thread;

import android.content.Context;
import android.content.Intent;

import com.melreren.service.PlayerService;
import com.melreren.util.PlayUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-shot thread that converts play arguments into a start command for PlayerService. The
 * commands run one after another on a single worker, in the order they were started, so a stop
 * issued before a play reaches the service first.
 */
public class MediaThread extends Thread {
	/**
	 * Static, so every MediaThread shares this one worker and its queue.
	 */
	private static final ExecutorService commands = Executors.newSingleThreadExecutor();
	int type;
	String user;
	int article;
	String url;
	int progress;
	Context context;
	int speed;

	public int getMode() {
		return speed;
	}

	public void setMode(int mode) {
		this.speed = mode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getArticle() {
		return article;
	}

	public void setArticle(int article) {
		this.article = article;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	

	public MediaThread() {
		super();
	}

	public MediaThread(int type, String user, int article, String url,
			int progress, Context context,int speed) {
		super();
		this.type = type;
		this.user = user;
		this.article = article;
		this.url = url;
		this.progress = progress;
		this.context = context;
		this.speed =speed;
	}

	@Override
	public synchronized void start() {
		// Thread.start is never called, so calling start twice queues the request twice instead of
		// throwing.
		commands.execute(this);
	}

	@Override
	public void run() {
		Intent intent = new Intent();
		intent.putExtra("TYPE", type);
		intent.putExtra("USER", user);
		intent.putExtra("ARTICLE", article);
		// The address is rewritten for the speed (0 normal, 1 fast, 2 slow), and the raw speed is
		// also sent as SPEED.
		intent.putExtra("URL", PlayUtil.getUrl(url,speed));
		intent.putExtra("PROGRESS", progress);
		intent.putExtra("SPEED", speed);
		intent.setClass(context, PlayerService.class);
		context.startService(intent);
		// Does nothing here, since no target Runnable was passed to the Thread constructor.
		super.run();
	}

}
