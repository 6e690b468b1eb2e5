/*
 * Converts a ReceiveEntity page to a Serializable form and back. The constructor copies the six
 * paging numbers and the item list reference, and turns each thumbnail Bitmap into PNG bytes
 * through ImageService.getBytes. parceToReceiveEntity builds a fresh ReceiveEntity from those
 * values and decodes each byte array again with ImageService.getBitmap.
 */
package com.melreren.data;

import com.melreren.util.ImageService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored form of a list page: thumbnails are kept as PNG bytes, since Bitmap is not
 * Serializable.
 */
public class ListCacheEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int totalCount;
	private int count;
	private int pageSize;
	private int pageIndex;
	private int pageCount;
	private List<ItemEntity> items;
	/**
	 * Keyed by the same article ids as ReceiveEntity's map. A null Bitmap is stored as a null
	 * entry, and a null entry decodes back to null.
	 */
	private HashMap<Integer, byte[]> bitmaps = new HashMap<Integer, byte[]>();

	public ListCacheEntity(ReceiveEntity receiveEntity) {
		type = receiveEntity.getType();
		totalCount = receiveEntity.getTotalCount();
		count = receiveEntity.getCount();
		pageSize = receiveEntity.getPageSize();
		pageIndex = receiveEntity.getPageIndex();
		pageCount = receiveEntity.getPageCount();
		// The list reference is shared, not copied, so a change made to the items after caching
		// shows in both objects.
		items = receiveEntity.getItems();
		for (Map.Entry<Integer, android.graphics.Bitmap> entry : receiveEntity.getBitmaps().entrySet()) {
			bitmaps.put(entry.getKey(), ImageService.getBytes(entry.getValue()));
		}
	}

	public ReceiveEntity parceToReceiveEntity() {
		ReceiveEntity receiveEntity = new ReceiveEntity();
		receiveEntity.setType(type);
		receiveEntity.setTotalCount(totalCount);
		receiveEntity.setCount(count);
		receiveEntity.setPageSize(pageSize);
		receiveEntity.setPageIndex(pageIndex);
		receiveEntity.setPageCount(pageCount);
		receiveEntity.setItems(items);
		for (Map.Entry<Integer, byte[]> entry : bitmaps.entrySet()) {
			receiveEntity.getBitmaps().put(entry.getKey(), ImageService.getBitmap(entry.getValue()));
		}
		return receiveEntity;
	}
}
