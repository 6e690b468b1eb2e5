/*
 * Keeps one cached copy of a received list on external storage, in melreren/cache/listCache.
 * setListCache converts the ReceiveEntity into a ListCacheEntity and serializes it, replacing any
 * earlier copy; getListCache deserializes that file and converts it back.
 */
package com.melreren.util.file;

import android.os.Environment;

import com.melreren.data.ListCacheEntity;
import com.melreren.data.ReceiveEntity;

import java.io.File;

public class CacheUtils {

	public static void setListCache(ReceiveEntity receiveEntity) {
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"cache";
		String filePath = "listCache";
		
		File dir = new File(dirPath);
		File file = new File(dirPath+File.separator+filePath);
		
		// The folder is created first because FileOutputStream cannot create missing parent
		// directories.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileUtils.writeObject(file, receiveEntity.parceToListCacheEntity());
	}

	public static ReceiveEntity getListCache() {
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"cache"+File.separator+"listCache";
		
		File file = new File(dirPath);
		
		// Null covers both a missing file and one that readObject could not read, so callers must
		// handle having no cache.
		if (file.exists()) {
			ListCacheEntity listCacheEntity = (ListCacheEntity) FileUtils.readObject(file);			
			if (listCacheEntity != null) {
				return listCacheEntity.parceToReceiveEntity();
			}
			return null;
		}else {
			return null;
		}
	}
}
