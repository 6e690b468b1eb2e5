/*
 * Stores collected items under melreren/collect. index.txt lists their ids in the order they were
 * added, one id per CRLF-terminated line, and each item's SourceEntity is serialized to a file
 * named by its bare id. addCollect appends the id and writes the object file, getCollect walks the
 * index to load the objects, and deleteCollect drops the id's line and then its file. Only ids
 * listed in the index are ever read back.
 */
package com.melreren.util.file;

import android.os.Environment;

import com.melreren.data.SourceEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectUtils {

	public static void addCollect(SourceEntity sourceEntity) {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"collect";
		String indexPath = dirPath+File.separator+"index.txt";
		
		File dir = new File(dirPath);
		File indexFile = new File(indexPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String indexFileString = FileUtils.readFile(indexFile);
		// An id already listed is left alone, so collecting it twice neither duplicates the line
		// nor rewrites the stored object.
		if (!FileUtils.hasLine(indexFileString, sourceEntity.getId() + "")) {
			FileUtils.writeFile(indexFile, indexFileString+sourceEntity.getId()+"\r\n");
			
			File jsonFile = new File(dirPath+File.separator+sourceEntity.getId());
			FileUtils.writeObject(jsonFile, sourceEntity);
		}
	}
	
	public static List<SourceEntity> getCollect(){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"collect";
		String indexPath = dirPath+File.separator+"index.txt";
		File indexFile = new File(indexPath);
		
		if (indexFile.exists()) {
			String indexFileString = FileUtils.readFile(indexFile);
			if (indexFileString !=null) {
				// An empty index splits into a single empty string, which the loop skips. split
				// also drops trailing empty strings, so the final CRLF adds no entry.
				String[] collectStringArray = indexFileString.split("\r\n");
				List<SourceEntity> data = new ArrayList<SourceEntity>();
				
				for (int i = 0; i < collectStringArray.length; i++) {
					if (collectStringArray[i]!=null&&!collectStringArray[i].isEmpty()) {
						SourceEntity sourceEntity = (SourceEntity) FileUtils.readObject(new File(dirPath+File.separator+collectStringArray[i]));
						// An id whose object file is missing or unreadable is skipped, and the
						// rest of the list still loads.
						if (sourceEntity != null) {
							data.add(sourceEntity);
						}
					}else {
						System.out.println("idnull");
					}
				}
				// Reversed so the most recently collected item comes first: an index of 3, 8, 5
				// gives the list 5, 8, 3.
				Collections.reverse(data);
				return data;
			}
		}	
		// Null only when no index file exists; an index with no ids gives an empty list.
		return null;
	}
	
	public static void deleteCollect(int id){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren"+File.separator+"collect";
		String indexPath = dirPath+File.separator+"index.txt";
		File dir = new File(dirPath);
		File indexFile = new File(indexPath);
		
		if (indexFile.exists()) {
			String indexFileString = FileUtils.readFile(indexFile);
			if (FileUtils.hasLine(indexFileString, id + "")) {
				// The index line is removed before the object file is deleted; an id that is not
				// listed leaves both untouched.
				FileUtils.writeFile(indexFile, FileUtils.removeLine(indexFileString, id + ""));
				File jsonFile = new File(dirPath+File.separator+id);
				jsonFile.delete();
			}
		}	
	}
}
