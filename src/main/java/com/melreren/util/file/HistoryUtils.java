/*
 * Records which item ids have been read, in melreren/history.txt, one id per CRLF-terminated line.
 * read appends an id once, using hasLine to avoid duplicates, and isRead tests for the id the same
 * way.
 */
package com.melreren.util.file;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class HistoryUtils {

	public static void read(int id) {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String indexPath = dirPath+File.separator+"history.txt";
		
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
		if (!FileUtils.hasLine(indexFileString, id + "")) {
			// The whole file is rewritten with the old text first: a history of "4 CRLF" and id 9
			// becomes "4 CRLF 9 CRLF".
			FileUtils.writeFile(indexFile, indexFileString+id+"\r\n");
		}
	}

	public static boolean isRead(int id) {
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String indexPath = dirPath+File.separator+"history.txt";
		
		File dir = new File(dirPath);
		File indexFile = new File(indexPath);
		
		// Like read, a lookup creates the folder and an empty history file when they are missing,
		// and an empty history answers false for every id.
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
		if (FileUtils.hasLine(indexFileString, id + "")) {
			return true;
		}else {
			return false;
		}	
	}
}
