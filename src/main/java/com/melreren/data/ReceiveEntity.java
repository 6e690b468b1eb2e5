/*
 * Mutable holder for one parsed list page: paging numbers set one by one, the day items, and
 * thumbnails keyed by article id. The thumbnail map has no setter, so callers fill it through
 * getBitmaps. It holds Bitmaps, which cannot be serialized, so parceToListCacheEntity hands it to
 * ListCacheEntity to get a storable form.
 */
package com.melreren.data;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the news list, with the articles' thumbnails by article id.
 */
public class ReceiveEntity {
	private int type;
	private int totalCount;
	private int count;
	private int pageSize;
	private int pageIndex;
	private int pageCount;
	/** Null until the page has been parsed to the end. */
	private List<ItemEntity> items;
	/**
	 * Created with the object, so getBitmaps never returns null and ListCacheEntity can iterate it
	 * without a check.
	 */
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public List<ItemEntity> getItems() {
		return items;
	}
	public void setItems(List<ItemEntity> items) {
		this.items = items;
	}
	public Map<Integer, Bitmap> getBitmaps() {
		return bitmaps;
	}

	public ListCacheEntity parceToListCacheEntity() {
		return new ListCacheEntity(this);
	}
}
