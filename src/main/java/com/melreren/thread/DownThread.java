/*
 * Saves one source item for offline use on a background thread, then asks DownloadService to fetch
 * it. It creates the melreren/download folder and its index.txt under external storage if they are
 * missing. If the item's id is already listed, it does nothing. Otherwise it records the id,
 * writes the entity and its optional image to files named by the id, and finally starts the
 * service with the entity.
 */
package com.melreren.thread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.melreren.activity.CONST;
import com.melreren.data.SourceEntity;
import com.melreren.service.DownloadService;
import com.melreren.util.ImageService;
import com.melreren.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("static-access")
public class DownThread extends Thread {
	SourceEntity sourceEntity;
	Context context;

	public DownThread(SourceEntity sourceEntity, Context context) {
		super();
		this.sourceEntity = sourceEntity;
		this.context = context;
	}

	@Override
	public void run() {
		// 创建路径
		String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "melreren"
				+ File.separator + "download";
		// The index sits beside the saved files. If creating it fails, the error is only printed
		// and the thread goes on.
		String indexPath = dir + File.separator + "index.txt";
		File folder = new File(dir);
		File indexFile = new File(indexPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 判定是否下载了
		String indexFileString = FileUtils.readFile(indexFile);
		// The index holds one id per CRLF-terminated line; an id already present skips the whole
		// download, so nothing is repeated. Only a whole line matches, so 112 does not count as 12.
		if (!FileUtils.hasLine(indexFileString, sourceEntity.getId() + "")) {
			// 写索引
			FileUtils.writeFile(indexFile, indexFileString + sourceEntity.getId() + "\r\n");
			// 保存实体
			File jsonFile = new File(dir + File.separator + sourceEntity.getId());
			// The id is appended to the index before the entity and image are written. If a later
			// step fails, the id still marks the item as present, and a rerun skips it.
			FileUtils.writeObject(jsonFile, sourceEntity);
			// 下载图片
			String imgUrl = sourceEntity.getImgUrl();
			if (imgUrl != null && !imgUrl.equals("")) {
				Bitmap bitmap;
				try {
					// Any failure while fetching or encoding the image is caught here, so the item
					// still goes to the download service, just without its .img file.
					bitmap = ImageService.getImage(ImageService.getTitle(imgUrl));
					byte[] bitmapByte = ImageService.getBytes(bitmap);
					File imgFile = new File(dir + File.separator + sourceEntity.getId() + ".img");
					FileUtils.writeObject(imgFile, bitmapByte);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 开始下载
			Intent intent = new Intent();
			intent.putExtra("TYPE", CONST.START_DOWNLOAD);
			intent.putExtra("ENTITY", sourceEntity);
			intent.setClass(context, DownloadService.class);
			context.startService(intent);
		}
	}

	public SourceEntity getSourceEntity() {
		return sourceEntity;
	}

	public void setSourceEntity(SourceEntity sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
