/*
 * Starts a background thread for each start request. Each thread downloads a source entity's voice
 * file to shared external storage through HttpUtils.
 */
package com.melreren.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.melreren.data.SourceEntity;
import com.melreren.util.HttpUtils;

import java.io.File;

public class DownloadService extends  Service{

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service, and no download is started in
		// that case.
		if (intent != null) {
			intent.getIntExtra("TYPE", 0);
			SourceEntity entity = (SourceEntity) intent.getSerializableExtra("ENTITY");
			// The entity must not be null, because the thread's constructor reads its id to build
			// the file path.
			new DownVoiceThread(entity).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	class DownVoiceThread extends Thread{
		SourceEntity sourceEntity;
		String fileUri;
		public DownVoiceThread(SourceEntity entity) {
			sourceEntity = entity;
			// Target path is <external storage>/melreren/download/<id>.mp3, for example
			// .../download/12.mp3 for id 12.
			fileUri = Environment.getExternalStorageDirectory().getPath() + File.separator + "melreren" 
					+ File.separator + "download" + File.separator + entity.getId() + ".mp3";
		}
		
		@Override
		public void run() {
			// Passes the entity id and this service to HttpUtils along with the URL and target
			// path.
			HttpUtils.downFile(sourceEntity.getVoiceUrl(), fileUri, sourceEntity.getId(), DownloadService.this);
			super.run();
		}
	}
}
