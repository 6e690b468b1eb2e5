/*
 * Delete-mode adapter for the favourites screen. Each item_collect row shows the title passed
 * through StringUtil.reQuoteTitle and the save count followed by 人收藏. Checking and row taps come
 * from DeleteExListAdapter.
 */
package com.melreren.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.data.SourceEntity;
import com.melreren.util.StringUtil;

import java.util.List;

public class CollectDeleteExListAdapter extends DeleteExListAdapter<SourceEntity> {

	/**
	 * index is the row checked at the start; an index out of range checks none.
	 */
	public CollectDeleteExListAdapter(Context context, List<SourceEntity> list, int index) {
		super(context, list, index);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.item_collect;
	}

	@Override
	protected void bindRow(View row, SourceEntity item) {
		((TextView) row.findViewById(R.id.tittle_item_collect)).setText(StringUtil.reQuoteTitle(item.getTitle()));
		((TextView) row.findViewById(R.id.times_item_collect)).setText(item.getSaveCount() + "人收藏");
	}
}
