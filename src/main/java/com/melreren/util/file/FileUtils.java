/*
 * Supplies the file primitives that the other storage classes share, and keeps the app's small
 * settings under the melreren folder on external storage. Objects go through Java serialization in
 * readObject and writeObject, text goes through readFile and writeFile, and the CRLF id indexes
 * are searched and edited with hasLine and removeLine. The text size, data version, classify type
 * and a three-digit flag string each live in their own text file, and clearAllFile empties the
 * whole folder. Most I/O failures are printed rather than thrown, so readers return null, an empty
 * string or a default instead.
 */
package com.melreren.util.file;

import android.os.Environment;
import android.text.TextUtils;

import com.melreren.activity.CONST;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	/**
	 * Class names that readObject accepts outside the com.melreren.data package. Number is needed
	 * because deserializing an Integer also resolves its superclass. [B is the JVM name of byte[],
	 * the type stored in the download .img files.
	 */
	private static final List<String> SAVED_CLASSES = Arrays.asList("java.util.ArrayList",
			"java.util.HashMap", "java.lang.Integer", "java.lang.Number", "[B");

	//读取Object
	public static Object readObject(File file){
		ObjectInputStream objectInputStream = null;
		FileInputStream freader = null;
		
		Object obj = null;
		
		try {
			freader = new FileInputStream(file);
			// The files lie on shared storage: only the app's entities, their lists and maps and image
			// bytes are read back, any other class is refused.
			objectInputStream = new ObjectInputStream(freader) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.startsWith("com.melreren.data.") && !SAVED_CLASSES.contains(name)) {
						throw new InvalidClassException(name, "not a saved class");
					}
					return super.resolveClass(desc);
				}
			};
			
			// Any failure leaves obj null, and that is what callers test for. This includes a
			// class refused by resolveClass, since InvalidClassException is an IOException.
			obj = objectInputStream.readObject();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the ObjectInputStream also closes the FileInputStream beneath it, so
				// freader is closed on its own only when the wrapper was never built.
				if (objectInputStream != null) {
					objectInputStream.close();
				} else if (freader != null) {
					freader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	//写入Object
	public static void writeObject(File file, Object obj){		
		
		FileOutputStream outStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		try {
			
			// FileOutputStream truncates an existing file, so each call replaces the whole stored
			// object.
			outStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(outStream);
			
			objectOutputStream.writeObject(obj);
			
			objectOutputStream.close();
			outStream.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static String readFile(String fileName) {
		
		String res = "";
		try{
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();

			byte [] buffer = new byte[length];
			fis.read(buffer);   
			res = EncodingUtils.getString(buffer, "UTF-8");

			fis.close();     
			} catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
			
			return res;
		
	}
	
	public static String readFile(File file) {
		
		String res = "";
		try{
			FileInputStream fis = new FileInputStream(file);
			// The whole file is read in one call sized by available() and then decoded as UTF-8. A
			// missing file yields an empty string, not null.
			int length = fis.available();

			byte [] buffer = new byte[length];
			fis.read(buffer);   
			res = EncodingUtils.getString(buffer, "UTF-8");

			fis.close();     
			} catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
			
			return res;
		
	}
	
	public static void writeFile(String fileName, String write_str){
		try{
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			byte [] bytes = write_str.getBytes();
			fos.write(bytes);
			fos.close();
			} catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
	}
	
	public static void writeFile(File file, String write_str){
		try{		
			// Overwrites the file. Callers that append, such as the index writers, pass the old
			// content followed by the new line.
			FileOutputStream fos = new FileOutputStream(file);
			// getBytes() uses the platform default charset, which on Android is UTF-8, matching
			// the decoding in readFile.
			byte [] bytes = write_str.getBytes();
			fos.write(bytes);
			fos.close();
			} catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
	}
	
	
	//Saves the text size setting
	public static void setTextSize(int size) {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"textSize.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		// The folder is created first because createNewFile and FileOutputStream both fail when
		// the parent directory is missing.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileUtils.writeFile(file, size+"");
	}
	
	public static void setDataVersion(String version) {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"version.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileUtils.writeFile(file, version);
	}
	
	public static int getTextSize() {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"textSize.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		if (!dir.exists() || !file.exists()) {
			// CONST.MID_SIZE is the default until a size has been saved.
			return CONST.MID_SIZE;
		}
		
		String textSizeString = FileUtils.readFile(file);
		
		// The file must hold only the integer that setTextSize wrote; any other text makes
		// Integer.parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(textSizeString);
	}
	
	public static String getDataVersion() {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"version.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		if (!dir.exists() || !file.exists()) {
			return "";
		}
		
		return FileUtils.readFile(file);
	}
	
	public static void setClassifyType(int type) {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"type.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileUtils.writeFile(file, type+"");
	}
	
	public static int getClassifyType() {
		
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String filePath = dirPath+File.separator+"type.txt";
		
		File dir = new File(dirPath);
		File file = new File(filePath);
		
		if (!dir.exists() || !file.exists()) {
			// Type 0 is the default until setClassifyType has written a value; parsing has the
			// same precondition as in getTextSize.
			return 0;
		}
		
		String typeString = FileUtils.readFile(file);
		
		return Integer.parseInt(typeString);
	}
	
	public static void clearAllFile(){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		try {
			// Passing false keeps the melreren folder itself, while every file and subfolder
			// inside it is removed.
			FileUtils.deleteFolderFile(dirPath, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException{  
        if (!TextUtils.isEmpty(filePath)) {  
            File file = new File(filePath);  
              
            // Children are deleted first, with deleteThisPath true, so a directory is already
            // empty when its own turn comes.
            if (file.isDirectory()) {//Recurse into the directory's contents   
                File files[] = file.listFiles();  
                for (int i = 0; i < files.length; i++) {  
                    deleteFolderFile(files[i].getAbsolutePath(), true);  
                }  
            }  
            if (deleteThisPath) {  
                if (!file.isDirectory()) {//Plain files are deleted directly   
                    file.delete();  
                } else {//A directory is only deleted once it is empty   
                    // A child that could not be deleted keeps its parent directory in place, and
                    // nothing is thrown.
                    if (file.listFiles().length == 0) {  
                        file.delete();  
                    }  
                }  
            }  
        }  
    }
	
	/**
	 * Whether a CRLF index holds the entry on a line of its own, so 12 is not found in 112.
	 */
	public static boolean hasLine(String index, String entry) {
		// An empty index never matches, because the entry must be followed by its own CRLF.
		return ("\r\n" + index).contains("\r\n" + entry + "\r\n");
	}

	/**
	 * The index without the entry's line; other lines that end in the same characters stay.
	 */
	public static String removeLine(String index, String entry) {
		// For the index "3 CRLF 7 CRLF" and entry 3, prefixing gives CRLF 3 CRLF 7 CRLF. The match
		// is replaced by a single CRLF, and substring(2) drops the added prefix, leaving 7 CRLF.
		return ("\r\n" + index).replace("\r\n" + entry + "\r\n", "\r\n").substring(2);
	}

	public static void  changeSettings(int setId){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String settingsPath = dirPath+File.separator+"settings.txt";
		
		File dir = new File(dirPath);
		File settingsFile = new File(settingsPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// A new settings file is seeded with 000 so that three digits can always be read below.
		if (!settingsFile.exists()) {
			try {
				settingsFile.createNewFile();
				writeFile(settingsFile, "000");
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		// The file must hold at least three digit characters; a shorter string makes charAt throw
		// StringIndexOutOfBoundsException.
		String settingsString = readFile(settingsFile);
		int[] settingValue = new int[3];
		for (int i = 0; i < 3; i++) {
			// Each of the three characters is a 0 or 1 flag, and only the one at index setId is
			// flipped: 010 with setId 2 becomes 011. A setId outside 0 to 2 rewrites the string
			// unchanged.
			settingValue[i] = Integer.parseInt(settingsString.charAt(i)+"");
			if (i == setId) {
				if (settingValue[i] == 0) {
					settingValue[i] = 1;
				}else {
					settingValue[i] = 0;
				}
			}
		}
		settingsString = settingValue[0]+""+settingValue[1]+""+settingValue[2];
		writeFile(settingsFile, settingsString);
	}
	
	public static int[] getSettings(){
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "melreren";
		String settingsPath = dirPath+File.separator+"settings.txt";
		
		File dir = new File(dirPath);
		File settingsFile = new File(settingsPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		if (!settingsFile.exists()) {
			try {
				settingsFile.createNewFile();
				writeFile(settingsFile, "000");
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		
		
		String settingsString = readFile(settingsFile);
		int[] settingValue = new int[3];
		for (int i = 0; i < 3; i++) {
			// Unlike changeSettings, a string shorter than three characters is tolerated here: the
			// loop stops and every flag stays 0.
			if (settingsString.length() >= 3) {
				settingValue[i] = Integer.parseInt(settingsString.charAt(i)+"");
			}else {
				break;
			}
			
			
		}
		return settingValue;
	}
	
}
