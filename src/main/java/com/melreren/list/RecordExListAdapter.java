/*
 * Shows recorded clips as an expandable list: each group row gives the clip's title, duration,
 * source and a progress bar, and its single child row holds play, source and delete buttons. Views
 * and play state are kept in arrays indexed by group position and sized from the list when the
 * adapter is built. Taps on a group row or its play button start or pause that clip through
 * MediaThread. A receiver registered in the constructor takes the resulting media broadcasts and
 * updates stored progress and the play icon. The owner must call unregisterReceiver when done with
 * the adapter.
 */
package com.melreren.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.activity.CONST;
import com.melreren.activity.ContentActivity;
import com.melreren.activity.RecordActivity;
import com.melreren.data.RecordItemEntity;
import com.melreren.thread.MediaThread;
import com.melreren.util.StringUtil;
import com.melreren.util.TimeTools;

import java.util.List;

public class RecordExListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;
	private List<RecordItemEntity> list;
	/**
	 * The static arrays are shared by every instance, so building a new adapter replaces the
	 * arrays that the older adapters also read.
	 */
	static TextView[] tv_plays;
	TextView[] tv_sources;
	TextView[] tv_deletes;
	LinearLayout[] items;
	ProgressBar[] progressBars;
	static int[] progresses;
	static int[] drawable_plays;

	public RecordExListAdapter(Context context, List<RecordItemEntity> list) {
		this.context = context;
		this.list = list;
		mChildInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each array gets one slot per recording at construction time, so a position beyond the
		// starting list size has no slot.
		tv_plays = new TextView[list.size()];
		tv_sources = new TextView[list.size()];
		tv_deletes = new TextView[list.size()];
		items = new LinearLayout[list.size()];
		progressBars = new ProgressBar[list.size()];
		progresses = new int[list.size()];
		drawable_plays = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			progresses[i] = 0;
			// play_3 is the idle icon, and drawable_plays doubles as play state: onClick treats
			// any other value as playing.
			drawable_plays[i] = R.drawable.play_3;
		}
		// Registering here means the receiver stays active until unregisterReceiver runs.
		receiver = new RecordMediaBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONST.MEDIA_ACTION);
		context.registerReceiver(receiver, intentFilter);
		System.out.println("init" + progresses.length);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each recording has exactly one child, the row of action buttons.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new view is inflated on every call, and its buttons are saved by position, so the
		// arrays always hold the most recently built row.
		View view = mChildInflater.inflate(R.layout.childitem_record, null);
		TextView tv_play = (TextView) view.findViewById(R.id.paly_childitem_record);
		// Restores the icon from drawable_plays, so a row that is rebuilt while its clip plays
		// still shows the pause icon.
		tv_play.setBackgroundResource(drawable_plays[groupPosition]);
		tv_play.setOnClickListener(onClickListener);
		tv_plays[groupPosition] = tv_play;

		TextView tv_source = (TextView) view.findViewById(R.id.source_childitem_record);
		tv_source.setOnClickListener(onClickListener);
		tv_sources[groupPosition] = tv_source;

		TextView tv_delete = (TextView) view.findViewById(R.id.delete_childitem_record);
		tv_delete.setOnClickListener(onClickListener);
		tv_deletes[groupPosition] = tv_delete;

		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = mGroupInflater.inflate(R.layout.item_record, null);
		TextView tittle_item_record = (TextView) view.findViewById(R.id.tittle_item_record);
		tittle_item_record.setText("录音" + list.get(groupPosition).getId() + "/"
				+ TimeTools.minuteFormat(list.get(groupPosition).getDuration()));
		TextView source_item_record = (TextView) view.findViewById(R.id.source_item_record);
		source_item_record.setText("来源 " + StringUtil.reQuoteTitle(list.get(groupPosition).getSourceEntity().getTitle()));
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item_record);
		ll.setOnClickListener(onClickListener);
		ll.setOnLongClickListener(onLongClickListener);
		// onClick and onLongClick find the position by matching this saved view against the
		// clicked view.
		items[groupPosition] = ll;

		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_record);
		pb.setMax(list.get(groupPosition).getDuration());
		progressBars[groupPosition] = pb;
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Position of the last clip started, or -1 if none. It is used to reset the previous row's
	 * icon and by pauseMedia.
	 */
	int playingIndex = -1;

	public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click fires after it.
			// RecordActivity.expandIndex holds the one group treated as expanded.
			for (int i = 0; i < list.size(); i++) {
				if (v == items[i]) {
					if (RecordActivity.expandIndex == i) {
						RecordActivity.listView.collapseGroup(i);
						RecordActivity.expandIndex = -1;
					} else {
						RecordActivity.listView.expandGroup(i);
						RecordActivity.expandIndex = i;
					}
				}

			}
			return true;
		}
	};

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finds the position by comparing view identity across all arrays, so a view belonging
			// to a row that has not been built yet never matches.
			for (int i = 0; i < list.size(); i++) {
				if ((v == items[i]) || (v == tv_plays[i])) {

					if ((tv_plays[i] != null) && (drawable_plays[i] != R.drawable.play_3)) {
						// currently playing: pause it
						drawable_plays[i] = R.drawable.play_3;
						if (null != tv_plays[i])
							tv_plays[i].setBackgroundResource(R.drawable.play_3);
						new MediaThread(CONST.PAUSE_MEDIA, "recorder", i, list.get(i).getVoiceUri(),
								progresses[i], 
								context,0)
								.start();
						// This mirrors a pause event to listeners, and this adapter's own receiver
						// sees it too. With ISPAUSED true and ISCOMPLETE false, the receiver only
						// writes progresses[i] back unchanged, and the icon stays play_3.
						Intent intent = new Intent();
	
					
							intent.setAction(CONST.MEDIA_ACTION);
							intent.putExtra("USER", "recorder");
							intent.putExtra("ARTICLE",i );
							intent.putExtra("PARAGRAPH", 0);
							intent.putExtra("ISCOMPLETE", false);
							intent.putExtra("ISPAUSED", true);
							intent.putExtra("PROGRESS", progresses[i]);
							context.sendBroadcast(intent);
							
						
						
					} else {
						drawable_plays[i] = R.drawable.pause_3;
						if (tv_plays[i] != null)
							tv_plays[i].setBackgroundResource(R.drawable.pause_3);
						// Both branches start from the stored progress. A clip with progress 0
						// starts from the beginning.
						if (progresses[i] != 0) {
							new MediaThread(CONST.PLAY_MEDIA, "recorder", i, list.get(i).getVoiceUri(),
									progresses[i],
									context,0).start();
						} else {
							new MediaThread(CONST.PLAY_MEDIA, "recorder", i, list.get(i).getVoiceUri(), 0, 
									context,0).start();
						}

						// Only one row shows the playing icon. If clip 2 was playing and clip 5 is
						// tapped, row 2 is set back to play_3 and playingIndex becomes 5.
						if ((playingIndex != -1) && (playingIndex != i)) {
							drawable_plays[playingIndex] = R.drawable.play_3;
							if (null != tv_plays[playingIndex]) {
								tv_plays[playingIndex].setBackgroundResource(R.drawable.play_3);
							}
						}
						playingIndex = i;
					}

				}else if(v == tv_deletes[i]){
					
					// This only announces the index. Removing the item is left to whatever
					// receives DELETE_RECORD_ACTION.
					Intent intent= new Intent();
					intent.setAction(CONST.DELETE_RECORD_ACTION);
					intent.putExtra("INDEX", i);
					context.sendBroadcast(intent);
				}else if(v == tv_sources[i]){
					
					
					Intent intent = new Intent(context,ContentActivity.class);
					intent.putExtra("sourceEntity", list.get(i).getSourceEntity());
					context.startActivity(intent);
				}
			}
		}
	};

	/**
	 * The state is stored even when the row has no view yet, so getChildView applies it later.
	 */
	public void setplayItem(int index, int drawable) {
		drawable_plays[index] = drawable;
		if (tv_plays[index] != null)
			tv_plays[index].setBackgroundResource(drawable);
	}

	
	/**
	 * Does nothing if no clip has been started or the list is empty. Otherwise it pauses the last
	 * started clip at its stored progress.
	 */
	public void pauseMedia() {
		if ((playingIndex != -1) && (list.size() > 0)) {
			new MediaThread(CONST.PAUSE_MEDIA, "recorder", playingIndex, list.get(playingIndex).getVoiceUri(),
					progresses[playingIndex],
					context,0).start();
		}

	}
	
	private BroadcastReceiver receiver = null;
	class RecordMediaBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int tabIndex = intent.getIntExtra("ARTICLE", 0);
			// This bounds check runs before the USER check, so any event whose ARTICLE falls
			// outside the arrays is dropped.
			if (tabIndex < 0 || tabIndex >= progresses.length || tabIndex >= tv_plays.length
					|| tabIndex >= drawable_plays.length) {
				return;
			}
			// Other players use the same action, so only events tagged "recorder" are handled
			// here.
			if("recorder".equals(intent.getStringExtra("USER"))){
				// Every recorder event overwrites the stored position, and a missing PROGRESS
				// counts as 0, which makes the next play start from the beginning.
				progresses[tabIndex]=intent.getIntExtra("PROGRESS", 0);
				if(intent.getBooleanExtra("ISCOMPLETE", false)){
					
					// The icon state changes only when the row's view exists.
					if (null != tv_plays[tabIndex]) {
						drawable_plays[tabIndex]=R.drawable.play_3;
						tv_plays[tabIndex].setBackgroundResource(R.drawable.play_3);
					}
				}else if(!intent.getBooleanExtra("ISPAUSED", false)){
					if(null != tv_plays[tabIndex]){
						drawable_plays[tabIndex]=R.drawable.pause_3;
						tv_plays[tabIndex].setBackgroundResource(R.drawable.pause_3);
					}
				}
			}
		}
	}

	public void unregisterReceiver() {

		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

}
