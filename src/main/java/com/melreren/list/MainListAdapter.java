/*
 * Backs a flat list whose rows are either date headers or article entries, chosen by each entity's
 * layout id. getView builds a new row on every call, fills it according to that layout, and
 * records it by position in views. getItemView can then return the last row built for a position,
 * or null.
 */
package com.melreren.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.util.StringUtil;
import com.melreren.util.file.HistoryUtils;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends BaseAdapter {
	private Context context;
	private List<MainListItemEntity> list;
	private MainListItemEntity mainListItemEntity;
	private LinearLayout view;
	private LayoutInflater layoutInflater;

	private List<View> views;
	public MainListAdapter(Context context, List<MainListItemEntity> list) {
		this.context = context;
		this.list = list;
		views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mainListItemEntity = list.get(position);
		int itemLayout = mainListItemEntity.getLayoutID();
		// A fresh LinearLayout wraps the inflated layout on every call, and convertView is never
		// reused.
		view = new LinearLayout(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(itemLayout, view, true);

		// Layout ids other than these four are inflated but left unfilled.
		if (itemLayout == R.layout.item_main_date
				|| itemLayout == R.layout.item_main_date1) {
			TextView day = (TextView) view.findViewById(R.id.tv_item_main_day);
			day.setText(StringUtil.reQuote(mainListItemEntity.getDay()));
			TextView week = (TextView) view
					.findViewById(R.id.tv_item_main_week);
			week.setText(StringUtil.reQuote(mainListItemEntity.getWeek()));
		} else if (itemLayout == R.layout.item_main
				|| itemLayout == R.layout.item_main1) {
			TextView info_item_main_read_state = (TextView) view.findViewById(R.id.info_item_main_read_state);
			TextView tittle = (TextView) view.findViewById(R.id.tittle_item_main);
			TextView info_item_main = (TextView) view.findViewById(R.id.info_item_main);
			ImageView info_item_read_state = (ImageView) view.findViewById(R.id.read_state);
			tittle.setText(StringUtil.reQuoteTitle(mainListItemEntity.getTittle()));
			
			Log.e("ddddd","mainListItemEntity.isRead():" + mainListItemEntity.isRead());
			
			// Read state comes from HistoryUtils by the entity's id. The entity's own isRead flag
			// is only logged.
			if(HistoryUtils.isRead(mainListItemEntity.getId())){
				tittle.setTextColor(context.getResources().getColor(
						R.color.darkGray));
				info_item_read_state.setVisibility(View.GONE);
			}
			else{
				info_item_read_state.setVisibility(View.VISIBLE);
			}
			
			// The title view is stored as the row's tag, so callers can reach it from the row.
			view.setTag(tittle);
			
			info_item_main.setText(mainListItemEntity.getNumRead() + "阅读");
			ImageView iv_item_main = (ImageView) view
					.findViewById(R.id.iv_item_main);
			iv_item_main.setImageBitmap(mainListItemEntity.getBitmap());
		}

		
		// add(position, …) only succeeds when position equals the current size, so the slots of
		// rows not yet built above it are filled with null first.
		while(views.size() < position){
			views.add(null);
		}
		if(views.size() <= position){
			views.add(position, view);
		}
		else{
			views.set(position, view);
		}
		return view;
	}
	
	/**
	 * Returns null for negative positions, for positions past the end, and for padded slots that
	 * have not been built yet.
	 */
	public View getItemView(int pos){
		return views.size() > pos&&pos >= 0 ? views.get(pos) : null;
	}

}
