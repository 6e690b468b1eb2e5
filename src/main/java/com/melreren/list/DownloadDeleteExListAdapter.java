/*
 * Delete-mode adapter for the downloads screen. Its item_download rows show only the title after
 * StringUtil.reQuoteTitle; checking and toggling come from DeleteExListAdapter.
 */
package com.melreren.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.data.SourceEntity;
import com.melreren.util.StringUtil;

import java.util.List;

public class DownloadDeleteExListAdapter extends DeleteExListAdapter<SourceEntity> {

	/**
	 * index names the row checked at the start, as in the base constructor.
	 */
	public DownloadDeleteExListAdapter(Context context, List<SourceEntity> list, int index) {
		super(context, list, index);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.item_download;
	}

	@Override
	protected void bindRow(View row, SourceEntity item) {
		((TextView) row.findViewById(R.id.tittle_item_download)).setText(StringUtil.reQuoteTitle(item.getTitle()));
	}
}
