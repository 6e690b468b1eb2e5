package com.melreren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.melreren.activity.CONST;
import com.melreren.application.HomeApplication;
import com.melreren.thread.MediaThread;
import com.melreren.util.file.FileUtils;

import java.io.IOException;

/**
 * Service that plays one audio url at a time and broadcasts "MEDIA_ACTION" intents carrying user,
 * article, progress and whether playback completed.
 */
public class XPlayerService extends Service {

	private MediaPlayer mediaPlayer = null;
	private volatile boolean isPlaying = false;
	// Set by play and cleared by stop, pause and onDestroy: a stop or pause that comes before the
	// play thread gets the player keeps that play from starting.
	private volatile boolean isPlayAsked = false;
	private volatile boolean isRunning = true;

	private String user;
	private int article;
	private int progress;
	private String url;

	/**
	 * Runs on a fresh thread per play request, so prepare() blocks that thread and not the main
	 * thread; an earlier track is stopped and reset before the new source is set. It holds the
	 * service's lock throughout, so a stop or pause that comes meanwhile waits and then acts on the
	 * started player.
	 */
	Runnable mediaRunnable = new Runnable() {
		public void run() {
			synchronized (XPlayerService.this) {
				if (!isPlayAsked) {
					return;
				}
				System.out.println("play!");
				if (isPlaying) {
					mediaPlayer.stop();
					isPlaying = false;
				}
				if (mediaPlayer != null) {
					mediaPlayer.reset();
				} else {
					mediaPlayer = new MediaPlayer();
				}
				try {
					System.out.println(Thread.currentThread().getName());
					System.out.println("1");
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepare();
					System.out.println("2");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return;
				} catch (SecurityException e) {
					e.printStackTrace();
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// Reached only when setDataSource and prepare succeeded.
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				// progress is the start position in milliseconds taken from the last start
				// command.
				mediaPlayer.seekTo(progress);
				System.out.println("3");
				mediaPlayer.start();
				isPlaying = true;
				System.out.println("4");
			}
		}
	};

	/**
	 * Polls once a second while playing, broadcasting the current position; when not playing it
	 * looks again every 100 ms. It ends at onDestroy.
	 */
	Thread progressThread = new Thread() {
		@Override
		public void run() {
			super.run();
			while (isRunning) {
				if (isPlaying) {
					Intent intent = new Intent();
					intent.setAction(CONST.MEDIA_ACTION);
					intent.putExtra("USER", user);
					intent.putExtra("ARTICLE", article);
					intent.putExtra("ISCOMPLETE", false);
					synchronized (XPlayerService.this) {
						// Stopped, paused or destroyed since the check above: nothing to report.
						if (!isPlaying) {
							continue;
						}
						// A zero duration reports progress 0 instead of the raw position.
						if (mediaPlayer.getDuration() != 0) {
							intent.putExtra("PROGRESS", mediaPlayer.getCurrentPosition());
						} else {
							intent.putExtra("PROGRESS", 0);
						}
					}
					sendBroadcast(intent);
					try {
						Thread.sleep(1000);
						// Stops playback and reports completion when the app is in the background
						// and settings slot 2 equals 1.
						synchronized (XPlayerService.this) {
							if(!HomeApplication.isAppOnForeground(XPlayerService.this)&&isPlaying&&FileUtils.getSettings()[2]==1){
								mediaPlayer.stop();
								isPlaying = false;
								Intent completeIntent = new Intent();
								completeIntent.setAction(CONST.MEDIA_ACTION);
								completeIntent.putExtra("USER", user);
								completeIntent.putExtra("ARTICLE", article);
								completeIntent.putExtra("ISCOMPLETE", true);
								completeIntent.putExtra("PROGRESS", 0);
								sendBroadcast(completeIntent);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Completion sends ISCOMPLETE true with progress reset to 0, the same shape as the
			// background stop broadcast.
			isPlaying = false;
			Intent intent = new Intent();
			intent.setAction(CONST.MEDIA_ACTION);
			intent.putExtra("USER", user);
			intent.putExtra("ARTICLE", article);
			intent.putExtra("ISCOMPLETE", true);
			intent.putExtra("PROGRESS", 0);
			sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int type = intent.getIntExtra("TYPE", 0);
			user = intent.getStringExtra("USER");
			article = intent.getIntExtra("ARTICLE", 0);
			url = intent.getStringExtra("URL");
			progress = intent.getIntExtra("PROGRESS", 0);

			if (type == CONST.PLAY_MEDIA) {
				play();
			} else if (type == CONST.STOP_MEDIA) {
				stop();
			} else if (type == CONST.PAUSE_MEDIA) {
				pause();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// play
	private void play() {
		isPlayAsked = true;
		new Thread(mediaRunnable).start();
	}

	// stop
	private synchronized void stop() {
		isPlayAsked = false;
		if (isPlaying) {
			mediaPlayer.stop();
		}
		isPlaying = false;
	}

	// pause
	private synchronized void pause() {
		isPlayAsked = false;
		if (isPlaying) {
			mediaPlayer.pause();
		}
		isPlaying = false;
	}

	@Override
	public void onCreate() {
		// The progress thread is started once per service creation and ends at onDestroy.
		progressThread.start();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			isRunning = false;
			isPlayAsked = false;
			isPlaying = false;
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Forwards to MediaThread, which sends the start command off the caller's thread.
	 */
	public static void startPlayerService(int type,String user,int article,String url,int progress,Context context,int speed){
		new MediaThread(type,user,article,url,progress,context,speed).start();
	}

}
