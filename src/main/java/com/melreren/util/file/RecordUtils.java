/*
 * Keeps recordings under a "melreren/record" folder on external storage. index.txt lists one
 * record name per CRLF-terminated line, and count.txt holds the last counter used. Each record
 * name is "counter_sourceId", and that name is used for a serialized RecordItemEntity file and for
 * the matching .mp3 or .raw audio file. prepareRecordFile and prepareRecordTempFile derive the
 * next name from count.txt without changing it, and addRecord then writes that same name to the
 * index and the counter. The audio path therefore matches the stored entity only if count.txt is
 * unchanged between the prepare call and addRecord.
 */
package com.melreren.util.file;

import android.os.Environment;

import com.melreren.data.RecordItemEntity;
import com.melreren.data.SourceEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordUtils {

	/*add record file*/
	public static void addRecord(SourceEntity sourceItem,int duration){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String indexFileName = path
				+ File.separator + "index.txt";
		String countFileName = path
				+ File.separator + "count.txt";
		File recordDir = new File(path);
		File indexFile = new File(indexFileName);
		File countFile = new File(countFileName);
		if(!recordDir.exists()){
			recordDir.mkdirs();
		}
		if(!indexFile.exists()){
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The old index text is read before the new name is appended, so the whole file is
		// rewritten as old content plus one line.
		String old = FileUtils.readFile(indexFile);
		int countSize=0;
		if(!countFile.exists()){
			try {
				countFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// The next counter is the stored one plus one, for example a stored "4" with source id
			// 7 gives "5_7". A missing or empty count.txt gives counter 0, so the name is "0_7".
			if(FileUtils.readFile(countFile) != null && !FileUtils.readFile(countFile).equals("")){
				countSize = Integer.parseInt(FileUtils.readFile(countFile))+1;
			}
		}
		String recordfileName = countSize + "_" + sourceItem.getId();
		FileUtils.writeFile(indexFile, old + recordfileName + "\r\n");
		// The counter is saved after the index line, so the next prepare or add call moves on to
		// counter 6.
		FileUtils.writeFile(countFile, countSize+"");
		
		String recordFilePath = path + File.separator
				+ recordfileName
				+ ".mp3";
		// The entity records the .mp3 path, but it is serialized to the file named without an
		// extension.
		RecordItemEntity item = new RecordItemEntity(countSize,sourceItem,recordFilePath,duration);
		File file = new File(path + File.separator
				+ recordfileName);
		FileUtils.writeObject(file, item);
		
	}
	/*delete record file*/
	public static void deleteRecord(int id,int sourceId){
		// Same naming as addRecord, so the caller must pass the counter and source id the record
		// was created with.
		String recordName = id + "_" + sourceId;
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String indexFileName = path
				+ File.separator + "index.txt";
		File recordDir = new File(path);
		File indexFile = new File(indexFileName);
		if(indexFile.exists()){
			String old = FileUtils.readFile(indexFile);
			// Nothing is deleted unless the index lists the name, and count.txt is left alone, so
			// counters are not reused after a delete.
			if(FileUtils.hasLine(old, recordName)){
				FileUtils.writeFile(indexFile, FileUtils.removeLine(old, recordName));
				File file = new File(path + File.separator
						+ recordName);
				file.delete();
				File mp3File = new File(path + File.separator
						+ recordName + ".mp3");
				mp3File.delete();
			}
		}
	}
	/*get record count*/
	public static int getRecordCount(int id){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String indexFileName = path
				+ File.separator + "index.txt";
		File indexFile = new File(indexFileName);
		int count = 0;
		if(indexFile.exists()){
			String old = FileUtils.readFile(indexFile);
			if(old!=null){
				String[] oldstr = old.split("\r\n");
				for(int i=0;i<oldstr.length;i++){
					// The suffix "_" plus id matches "5_7" for id 7 but not "5_17", because the
					// underscore must come right before the id.
					if(oldstr[i].endsWith("_" + id)){
						count++;
					}
				}
			}
		}
		return count;
	}
	/*get last record*/
	public static RecordItemEntity getLastRecord(int id){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String indexFileName = path
				+ File.separator + "index.txt";
		File indexFile = new File(indexFileName);
		String lastRecord = null;
		if(indexFile.exists()){
			String old = FileUtils.readFile(indexFile);
			if(old!=null){
				String[] oldstr = old.split("\r\n");
				for(int i=0;i<oldstr.length;i++){
					if(oldstr[i].endsWith("_" + id)){
						// Later lines overwrite earlier ones, and lines are appended in creation
						// order, so this ends on the newest matching record.
						lastRecord = oldstr[i];
					}
				}
			}
		}
		RecordItemEntity item = null; 
		if(lastRecord!=null){
			File file = new File(path + File.separator
					+ lastRecord);
			item = (RecordItemEntity) FileUtils
					.readObject(file);
		}
		return item;
	}


	/*get record items*/
	public static List<RecordItemEntity> getRecord(){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String indexFileName = path
				+ File.separator + "index.txt";
		File indexFile = new File(indexFileName);
		if(indexFile.exists()){
			String old = FileUtils.readFile(indexFile);
			if(old!=null){
				String[] oldstr = old.split("\r\n");
				List<RecordItemEntity> list = new ArrayList<RecordItemEntity>();
				for(int i=0;i<oldstr.length;i++){
					// Blank lines are skipped. A name whose entity file reads back as null is left
					// out.
					if(oldstr[i] != null && !oldstr[i].equals("")){
						File file = new File(path + File.separator
								+ oldstr[i]);
						RecordItemEntity item = (RecordItemEntity) FileUtils
								.readObject(file);
						if(item != null){
							list.add(item);
						}
					}else{
						System.out.println("idnull");
					}
				}
				// The index is oldest-first, so reversing gives newest-first.
				Collections.reverse(list);
				return list;
			}
		}
		// Null, not an empty list, when there is no index or it could not be read.
		return null;
	}
	public static String prepareRecordFile(SourceEntity sourceItem){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String countFileName = path
				+ File.separator + "count.txt";
		File recordDir = new File(path);
		File countFile = new File(countFileName);
		if(!recordDir.exists()){
			recordDir.mkdirs();
		}
		int countSize=0;
		if(countFile.exists()){
			if(FileUtils.readFile(countFile) != null && !FileUtils.readFile(countFile).equals("")){
				countSize = Integer.parseInt(FileUtils.readFile(countFile))+1;
			}
		}
		return path + File.separator
		+ countSize
		+ "_"+ sourceItem.getId()
				+ ".mp3";
	}
	/**
	 * Same derivation as prepareRecordFile, but with a .raw extension, so both paths share the
	 * "counter_sourceId" stem.
	 */
	public static String prepareRecordTempFile(SourceEntity sourceItem){
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "melreren"
				+ File.separator
				+ "record";
		String countFileName = path
				+ File.separator + "count.txt";
		File recordDir = new File(path);
		File countFile = new File(countFileName);
		if(!recordDir.exists()){
			recordDir.mkdirs();
		}
		int countSize=0;
		if(countFile.exists()){
			if(FileUtils.readFile(countFile) != null && !FileUtils.readFile(countFile).equals("")){
				countSize = Integer.parseInt(FileUtils.readFile(countFile))+1;
			}
		}
		return path + File.separator
		+ countSize
		+ "_"+ sourceItem.getId()
				+ ".raw";
	}
}
