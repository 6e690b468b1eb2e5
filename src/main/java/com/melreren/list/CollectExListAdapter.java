/*
 * Backs an expandable list in which each SourceEntity is a group showing its title, save count and
 * progress bar. Each group has exactly one child row with play and delete buttons. Per-group state
 * lives in parallel arrays sized once from the list: view references captured as rows are built,
 * the last playback progress, and the play or pause background shown. Clicks are matched by
 * identity against the stored views. Playback and pausing go through MediaThread, and deletions
 * are announced by broadcast with the group index. A receiver registered in the constructor writes
 * progress broadcasts back into the arrays until unregisterReceiver releases it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melreren.R;
import com.melreren.activity.CONST;
import com.melreren.activity.CollectActivity;
import com.melreren.activity.ContentActivity;
import com.melreren.data.SourceEntity;
import com.melreren.thread.MediaThread;
import com.melreren.util.StringUtil;

import java.util.List;

/**
 * Expandable list adapter for collected articles: each group has one child row
 * holding the play and delete buttons.
 */
public class CollectExListAdapter extends BaseExpandableListAdapter {
	private List<SourceEntity> list;
	private Context context;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;
	/**
	 * Each slot is filled when its row is built and holds null until then. The slot is overwritten
	 * each time that row is rebuilt.
	 */
	TextView[] tv_plays;
	TextView[] tv_deletes;
	LinearLayout[] items;
	ProgressBar[] progressBars;
	/**
	 * Last progress reported for each group. It is passed to MediaThread as the starting offset
	 * when play is pressed.
	 */
	int[]  progresses;
	/**
	 * The resource shown on each play button. It doubles as that group's play/pause state: play_2
	 * means idle, pause_2 means playing.
	 */
	int[]  drawable_plays;
	/**
	 * The group currently playing, or -1 when none is playing.
	 */
	int playingIndex = -1;
	ImageView[] whiteblanks;
	
	
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each group has exactly one child, so the group position alone identifies it.
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored. This way the stored
		// references always point at the newest view for each group.
		View view=mChildInflater.inflate(R.layout.childitem_collect, null);
		TextView tv_play = (TextView) view.findViewById(R.id.paly_childitem_collect);
		// The background comes from drawable_plays, so the play/pause state survives the list
		// rebuilding its rows.
		tv_play.setBackgroundResource(drawable_plays[groupPosition]);
		tv_play.setOnClickListener(onClickListener);
		tv_plays[groupPosition]=tv_play;
		TextView tv_delete = (TextView) view.findViewById(R.id.delete_childitem_collect);
		tv_delete.setOnClickListener(onClickListener);
		tv_deletes[groupPosition] = tv_delete;
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view=mGroupInflater.inflate(R.layout.item_collect, null);
		TextView tittle_item_collect = (TextView) view.findViewById(R.id.tittle_item_collect);
		tittle_item_collect.setText(StringUtil.reQuoteTitle(list.get(groupPosition).getTitle()));
		TextView times_item_collect = (TextView) view.findViewById(R.id.times_item_collect);
		times_item_collect.setText(list.get(groupPosition).getSaveCount()+"人收藏");
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item_collect);
		ll.setOnClickListener(onClickListener);
		ll.setOnLongClickListener(onLongClickListener);
		items[groupPosition] = ll;
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_collect);
		// The bar's maximum is the entity's duration, and its position is restored from
		// progresses[groupPosition].
		pb.setMax(list.get(groupPosition).getDuration());
		pb.setProgress(progresses[groupPosition]);
		progressBars[groupPosition] = pb;
		whiteblanks[groupPosition] = (ImageView)view.findViewById(R.id.iv_whiteblank_exlist);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are bare positions, so they are not stable across changes to the list.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	private BroadcastReceiver receiver = null;
   /**
    * Every array is sized from list.size() here, once. The list must keep that size while the
    * adapter is in use, or the indexes in the listeners go out of range.
    */
   public CollectExListAdapter(Context context,List<SourceEntity> list){
	   this.context = context;
	   this.list = list;
	   mChildInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   tv_plays = new TextView[list.size()];
	   tv_deletes = new TextView[list.size()];
	   items = new LinearLayout[list.size()];
	   progressBars = new ProgressBar[list.size()];
	   progresses = new int[list.size()];
	   drawable_plays = new int[list.size()];
	   whiteblanks = new ImageView[list.size()];
	   for(int i=0;i<list.size();i++){
		   progresses[i] = 0;
		   // Every group starts in the idle state showing the play icon.
		   drawable_plays[i]=R.drawable.play_2;
	   }
	   // The receiver stays registered on the given context until unregisterReceiver is called.
	   receiver = new CollectMediaBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(CONST.MEDIA_ACTION);
		context.registerReceiver(receiver, intentFilter);
   }
   //点击事件监听
   public View.OnClickListener onClickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Compares v by reference with each stored view to find the group and the button that was
		// clicked.
		for(int i=0;i<list.size();i++){
			if(v == tv_plays[i]){
				if(drawable_plays[i]==R.drawable.play_2){
					drawable_plays[i] = R.drawable.pause_2;
					tv_plays[i].setBackgroundResource(R.drawable.pause_2);
					// Both branches pass progresses[i] in effect. For example, a group last
					// reported at 0 starts at 0, and one reported at 1500 resumes from 1500.
					if(progresses[i]!=0){
						MediaThread mediaThread = new MediaThread(CONST.PLAY_MEDIA, "collecter", i,list.get(i).getVoiceUrl(),progresses[i],context,0);
						mediaThread.start();
					}else{
						MediaThread mediaThread = new MediaThread(CONST.PLAY_MEDIA, "collecter", i,list.get(i).getVoiceUrl(),0,context,0);
						mediaThread.start();
					}
					// Resets the previously playing group's icon to play, so at most one button
					// shows pause.
					if(playingIndex!=-1&&playingIndex!=i){
						drawable_plays[playingIndex] = R.drawable.play_2;
						tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);
					}
					playingIndex = i;
				}else{
					// Sends the group's current progress along with the pause request.
					MediaThread mediaThread = new MediaThread(CONST.PAUSE_MEDIA, "collecter", i,list.get(i).getVoiceUrl(),progresses[i],context,0);
					mediaThread.start();
					drawable_plays[i] = R.drawable.play_2;
					tv_plays[i].setBackgroundResource(R.drawable.play_2);
					playingIndex = -1;
				}
			}else if(v == tv_deletes[i]){
				// Any active playback counts, even in another group: the playing group is paused
				// and its key reset, and the deleted group i's progress is reset.
				if(playingIndex!=-1){
					MediaThread mediaThread = new MediaThread(CONST.PAUSE_MEDIA, "collecter", playingIndex,list.get(playingIndex).getVoiceUrl(),progresses[playingIndex],context,0);
					mediaThread.start();
					drawable_plays[playingIndex] = R.drawable.play_2;
					tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);	
					progresses[i] = 0;
					progressBars[i].setProgress(progresses[i]);
					playingIndex = -1;
				}
				// The entity is not removed from the list here. Deletion is announced by broadcast
				// with the group index.
				Intent intent = new Intent();
				intent.setAction(CONST.DELETE_COLLECT_ACTION);
				intent.putExtra("INDEX", i);
				context.sendBroadcast(intent);
			}else if(v == items[i]){
				Intent intent = new Intent(context,ContentActivity.class);
				intent.putExtra("sourceEntity", list.get(i));
				context.startActivity(intent);
			}
		}
	}
};
//长按动作监听 
public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
	
	@Override
	public boolean onLongClick(View v) {
		for(int i=0;i<list.size();i++){
			if(v == items[i]){
				// Toggles this group's expansion through CollectActivity's static listView and
				// expandIndex. Only one group index is tracked as expanded.
				if(CollectActivity.expandIndex==i){
					CollectActivity.listView.collapseGroup(i);
					CollectActivity.expandIndex = -1;
				}else{
					CollectActivity.listView.expandGroup(i);
					CollectActivity.expandIndex = i;

				}
			}
		}
		
		// Returning true consumes the long press, so the click listener does not also fire.
		return true;
	}
};
//广播监听

	class CollectMediaBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0. Indexes outside the arrays are ignored rather than
			// throwing.
			int i = intent.getIntExtra("ARTICLE", 0);
			if(i < 0 || i >= progresses.length){
				return;
			}
				// Only broadcasts tagged "collecter" update this adapter.
				if("collecter".equals(intent.getStringExtra("USER"))){
					
							progresses[i] = intent.getIntExtra("PROGRESS", 0);
							//更新进度条
							progressBars[i].setProgress(progresses[i]);
							//若完成播放则更换播放图标
							if(intent.getBooleanExtra("ISCOMPLETE",false)){
								// On completion, the button reverts to play.
								drawable_plays[i] = R.drawable.play_2;
								tv_plays[i].setBackgroundResource(R.drawable.play_2);
							}
							
				}
			}
	}
	//移除大标题之间的阴影,并刷新列表				
	public void removeMargin(int position) {
		if(whiteblanks.length>position){
			whiteblanks[position].setVisibility(View.GONE);
			// Invalidating makes the list rebuild its views, which refills the stored view arrays.
			this.notifyDataSetInvalidated();
			System.out.println(position);
		}
		
		
	}
	//播放停止
	public void pauseMedia(){
		// Does nothing when no group is playing or the list is empty.
		if(playingIndex!=-1&&list.size()>0){
			MediaThread mediaThread = new MediaThread(CONST.PAUSE_MEDIA, "downloader", playingIndex,list.get(playingIndex).getVoiceUrl(),progresses[playingIndex],context,0);
			mediaThread.start();
			drawable_plays[playingIndex] = R.drawable.play_2;
			tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);
			playingIndex = -1;
		}
	}
	//注销广播
	public void unregisterReceiver(){
		// The receiver is always set by the constructor. Unregistering it a second time makes
		// Android throw IllegalArgumentException, so this should run only once.
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
	}
}
