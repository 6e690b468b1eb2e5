/*
 * Plays one audio URL at a time with a single MediaPlayer, driven by start intents whose TYPE
 * selects play, stop or pause. Each intent's user, article, URL and progress are copied into
 * fields first. Play prepares and starts the player on a worker thread. Stop and pause run under
 * the service's lock. A long-lived progress thread broadcasts the position every second while
 * playing, and it stops playback if the app leaves the foreground and setting 2 is 1. All
 * broadcasts use MEDIA_ACTION: TYPE 2 when play starts, 0 when loading fails, 1 for progress and
 * completion.
 */
package com.melreren.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.melreren.activity.CONST;
import com.melreren.thread.MediaThread;
import com.melreren.util.file.FileUtils;

import java.io.IOException;
import java.util.List;

public class PlayerService extends Service{

	private MediaPlayer mediaPlayer=null;
	/**
	 * These hold values from the latest start intent only.
	 */
	private int progress;
	private volatile boolean isPlaying=false;
	// Set by play and cleared by stop, pause and onDestroy: a stop or pause that comes before the
	// play thread gets the player keeps that play from starting.
	private volatile boolean isPlayAsked=false;
	private volatile boolean isRunning=true;
	private boolean isPaused=false;
	private String url;
	private String user;
	private int article;
	private int speed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			int type=intent.getIntExtra("TYPE", 0);
			// Stop and pause intents overwrite user and article too, so later broadcasts carry the
			// latest command's user and article.
			user = intent.getStringExtra("USER");
			article=intent.getIntExtra("ARTICLE",0);
			url = intent.getStringExtra("URL");
			progress=intent.getIntExtra("PROGRESS",0);
			speed=intent.getIntExtra("SPEED",0);
			// Any other TYPE just updates the fields.
			if(type==CONST.PLAY_MEDIA){
				play();
			}else if(type==CONST.STOP_MEDIA){
				stop();
			}else if(type==CONST.PAUSE_MEDIA){
				pause();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on its own thread because setDataSource and prepare block. It holds the service's lock
	 * throughout, so a stop or pause that comes meanwhile waits and then acts on the started player.
	 */
	Runnable mediaRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (PlayerService.this) {
				if(!isPlayAsked){
					return;
				}
				System.out.println("play!"+url);
				isPaused=false;
				// Stops the current clip first, so starting a new one replaces it.
				if(isPlaying){
					mediaPlayer.stop();
					isPlaying=false;
				}
				// reset returns the player to its idle state, which setDataSource requires.
				if(mediaPlayer!=null){
					mediaPlayer.reset();
				}else{
					mediaPlayer=new MediaPlayer();
				}
				try{
				System.out.println(Thread.currentThread().getName());
					System.out.println("1");
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepare();

					
					System.out.println("2");

					mediaPlayer.setOnCompletionListener(onCompletionListener);
					// Starts from the progress value in the play intent, which is 0 when the
					// intent has none.
					mediaPlayer.seekTo(progress);
					System.out.println("3");
					mediaPlayer.start();
					// This start event carries no PROGRESS.
					Intent intent=new Intent();
					intent.setAction(CONST.MEDIA_ACTION);
					intent.putExtra("USER", user);
					intent.putExtra("ARTICLE", article);
					intent.putExtra("ISCOMPLETE", false);
					intent.putExtra("TYPE", 2);
					sendBroadcast(intent);
					// Set only after start succeeds, so the progress thread never reports a player
					// that has not started.
					isPlaying=true;
					System.out.println("4");
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(SecurityException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IOException e){
					// Only I/O failures are broadcast, as TYPE 0. Other exceptions are only
					// logged, and isPlaying stays false in both cases.
					Intent intent=new Intent();
					intent.setAction(CONST.MEDIA_ACTION);
					intent.putExtra("USER", user);
					intent.putExtra("ARTICLE", article);
					intent.putExtra("ISCOMPLETE", false);
					intent.putExtra("TYPE", 0);
					sendBroadcast(intent);
					e.printStackTrace();
				}
			}
		}
	};
	private void play(){
		// The flag is set before the thread starts, so a stop or pause that arrives in between can
		// still cancel the play.
		isPlayAsked=true;
		new Thread(mediaRunnable).start();
	}
	private synchronized void stop(){
		isPlayAsked=false;
		if(isPlaying){
			mediaPlayer.stop();
		}
		isPlaying=false;
		isPaused=false;
	}
	/**
	 * The player keeps its position, but the next play resets it and seeks to the intent's
	 * progress.
	 */
	private synchronized void pause(){
		isPlayAsked=false;
		if(isPlaying){
			mediaPlayer.pause();			
		}
		isPlaying=false;
		isPaused=true;
	}
	
	@Override
	public void onCreate() {
		activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		// The progress thread loops until onDestroy.
		progressThread.start();
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Under the lock, so neither the play thread nor the progress thread touches the player
		// while it is released. Clearing isRunning ends the progress loop within about a second.
		synchronized (this) {
			isRunning=false;
			isPlayAsked=false;
			isPlaying=false;
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private ActivityManager activityManager;
	private String packageName;
	
	Thread progressThread = new Thread() {
		@Override
		public void run() {
			super.run();
			// Reports once a second while playing; while not playing it looks again every
			// 100 ms (isPlaying is volatile, so a start on another thread is seen).
			while (isRunning) {
				if (isPlaying) {
					Intent intent = new Intent();
					intent.setAction(CONST.MEDIA_ACTION);
					intent.putExtra("USER", user);
					intent.putExtra("ARTICLE", article);
					intent.putExtra("ISCOMPLETE", false);
					intent.putExtra("TYPE", 1);
					
					synchronized (PlayerService.this) {
						// Stopped, paused or destroyed since the check above: nothing to report.
						if (!isPlaying) {
							continue;
						}
						// A duration of 0 is reported as progress 0 instead of reading the
						// position.
						if (mediaPlayer.getDuration() != 0) {
							intent.putExtra("PROGRESS", mediaPlayer.getCurrentPosition());
						}else{
							intent.putExtra("PROGRESS", 0);
						}
					}
					PlayerService.this.sendBroadcast(intent);
					try {
						Thread.sleep(1000);
						//应用转入后台且设置要求时停止播放
						
						synchronized (PlayerService.this) {
							// The stop is reported as a completion with progress 0, so listeners
							// reset the clip, just as when it ends normally.
							if(!isAppOnForeground()&&isPlaying&&(FileUtils.getSettings()[2]==1)){
								mediaPlayer.stop();
								isPlaying=false;	
								isPaused=false;
								Intent completeIntent=new Intent();
								completeIntent.setAction(CONST.MEDIA_ACTION);
								completeIntent.putExtra("USER",user);
								completeIntent.putExtra("ARTICLE", article);
								completeIntent.putExtra("ISCOMPLETE", true);
								completeIntent.putExtra("PROGRESS", 0);
								completeIntent.putExtra("TYPE", 1);
								PlayerService.this.sendBroadcast(completeIntent);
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
	/**
	 * True only when a process named after this package has foreground importance. It is false if
	 * the manager or process list is missing.
	 */
	private boolean isAppOnForeground() {
		boolean isForeground = false;
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

			if (appProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isForeground = true;
						break;
					}
				}
			}
		}
		return isForeground;
	}



	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {  
	    @Override  
	    public void onCompletion(MediaPlayer mp) {  
	    	// Clearing isPlaying makes the progress thread stop reporting.
	    	isPlaying=false;	
			isPaused=false;
			Intent intent=new Intent();
			intent.setAction(CONST.MEDIA_ACTION);
			intent.putExtra("USER", user);
			intent.putExtra("ARTICLE", article);
			intent.putExtra("ISCOMPLETE", true);
			intent.putExtra("PROGRESS", 0);
			intent.putExtra("TYPE", 1);
			PlayerService.this.sendBroadcast(intent);
	    }  
	};
	
	private MediaPlayer.OnErrorListener errorListener  = new MediaPlayer.OnErrorListener() {  
	    @Override  
	    public boolean onError(MediaPlayer mp, int what, int extra) {  
	    	Log.e("prepared", "what=="+what+">>>extra"+extra);
	        return false;  
	    }  
	};
	
	private MediaPlayer.OnPreparedListener preparedListener  = new MediaPlayer.OnPreparedListener() {  
	    @Override  
	    public void onPrepared(MediaPlayer mp) {  
	    	Log.e("prepared", "mp.isLooping="+mp.isLooping());  
	    	Log.e("prepared", " mp.isPlaying=="+ mp.isPlaying());  
	    }  
	};
	
	/**
	 * Passes every argument through to a new MediaThread and starts it.
	 */
	public static void startPlayerService(int type,String user,int article,
			String url,int progress,Context context,int speed){
		new MediaThread(type,  user, article,url,progress,context,speed).start();
	}
}
