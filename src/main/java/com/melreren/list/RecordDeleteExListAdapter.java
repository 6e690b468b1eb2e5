/*
 * Delete-mode adapter for the recordings screen. Each item_record row shows 录音, the recording's id
 * and its duration through TimeTools.minuteFormat, then 来源 and the source article's title after
 * StringUtil.reQuoteTitle.
 */
package com.melreren.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.data.RecordItemEntity;
import com.melreren.util.StringUtil;
import com.melreren.util.TimeTools;

import java.util.List;

public class RecordDeleteExListAdapter extends DeleteExListAdapter<RecordItemEntity> {

	/**
	 * Every item needs a non-null SourceEntity, because bindRow reads its title.
	 */
	public RecordDeleteExListAdapter(Context context, List<RecordItemEntity> list, int index) {
		super(context, list, index);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.item_record;
	}

	@Override
	protected void bindRow(View row, RecordItemEntity item) {
		((TextView) row.findViewById(R.id.tittle_item_record)).setText("录音" + item.getId() + "/"
				+ TimeTools.minuteFormat(item.getDuration()));
		((TextView) row.findViewById(R.id.source_item_record)).setText("来源 "
				+ StringUtil.reQuoteTitle(item.getSourceEntity().getTitle()));
	}
}
