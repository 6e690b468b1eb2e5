/*
 * Reads and removes downloaded items under melreren/download, laid out like the collect folder.
 * index.txt lists ids on CRLF-terminated lines, and each id has a serialized SourceEntity file
 * named by the id, plus id.img holding serialized image bytes and id.mp3 holding audio.
 * isDownloaded consults only the index, and getDownVoiceUri builds on it to choose between the
 * local audio file and the entity's voice URL. getDownloadList returns entities newest first, and
 * deleteDownload removes an id's line and its three files.
 */
package com.melreren.util.file;

import android.graphics.Bitmap;
import android.os.Environment;

import com.melreren.data.SourceEntity;
import com.melreren.util.ImageService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadUtils {

	public static void deleteDownload(int id){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"download";
		String indexPath = dirPath+File.separator+"index.txt";
		File dir = new File(dirPath);
		File indexFile = new File(indexPath);
		
		if (indexFile.exists()) {
			String indexFileString = FileUtils.readFile(indexFile);
			if (FileUtils.hasLine(indexFileString, id + "")) {
				FileUtils.writeFile(indexFile, FileUtils.removeLine(indexFileString, id + ""));
				File jsonFile = new File(dirPath+File.separator+id);
				// File.delete returns false rather than throwing when a file is absent, so a
				// missing file does not stop the others from being deleted.
				jsonFile.delete();
				File imgFile = new File(dirPath+File.separator+id+".img");
				imgFile.delete();
				File voiceFile = new File(dirPath+File.separator+id+".mp3");
				voiceFile.delete();
			}
		}	
	}
	
	public static List<SourceEntity> getDownloadList(){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"download";
		String indexPath = dirPath+File.separator+"index.txt";
		File indexFile = new File(indexPath);
		
		if (indexFile.exists()) {
			String indexFileString = FileUtils.readFile(indexFile);
			if (indexFileString !=null) {
				String[] downloadStringArray = indexFileString.split("\r\n");
				List<SourceEntity> data = new ArrayList<SourceEntity>();
				
				for (int i = 0; i < downloadStringArray.length; i++) {
					if (downloadStringArray[i]!=null&&!downloadStringArray[i].isEmpty()) {
						SourceEntity sourceEntity = (SourceEntity) FileUtils.readObject(new File(dirPath+File.separator+downloadStringArray[i]));
						if (sourceEntity != null) {
							data.add(sourceEntity);
						}
					}else {
						System.out.println("idnull");
					}
				}
				// Uses the same ordering as the collect list: the id appended last is returned
				// first.
				Collections.reverse(data);
				return data;
			}
		}	
		return null;
	}
	
	public static boolean isDownloaded(int id) {
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"download";
		String indexPath = dirPath+File.separator+"index.txt";
		File indexFile = new File(indexPath);
		
		if (indexFile.exists()) {
			String indexFileString = FileUtils.readFile(indexFile);
			// Only the index is checked; whether the .img or .mp3 file exists is not.
			if (FileUtils.hasLine(indexFileString, id + "")) {
				return true;
			}
		}
		return false;
	}
	
	public static Bitmap getDownloadedBitmap(int id){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"download";
		File imgFile = new File(dirPath+File.separator+id+".img");
		// The .img file holds a serialized byte array rather than raw image bytes, so it goes
		// through readObject; a missing or unreadable file gives null bytes.
		byte[] bitmapByte = (byte[]) FileUtils.readObject(imgFile);
		return ImageService.getBitmap(bitmapByte);
	}
	
	public static String getDownVoiceUri(SourceEntity sourceEntity, int speed) {
		if (isDownloaded(sourceEntity.getId())) {
			// The local file is used only for speed 0; any other speed, or an item that is not
			// downloaded, falls back to getVoiceUrl. For id 7 at speed 0, the result ends in
			// melreren/download/7.mp3.
			if (speed == 0) {
				return Environment.getExternalStorageDirectory().getPath()
						+ File.separator + "melreren"+File.separator+"download"+File.separator+sourceEntity.getId()+".mp3";
			}else {
				return sourceEntity.getVoiceUrl();
			}
		}else {
			return sourceEntity.getVoiceUrl();
		}
	}
	
	
}
