/*
 * Drives an expandable list of downloaded audio items: each group row shows the title, the
 * download progress and a progress bar, and its single child row holds play and delete buttons.
 * Views are inflated fresh on every call and stored into per-position arrays, which the click
 * listeners and two broadcast receivers then use to match a clicked view or to update an item's
 * row. The download receiver fills in progress from broadcasts keyed by item id. The media
 * receiver records playback positions keyed by row index, which the play button hands back to
 * MediaThread to resume. The constructor registers both receivers on the context, so
 * unregisterReceiver has to be called when the adapter is discarded.
 */
package com.melreren.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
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
import com.melreren.activity.ContentActivity;
import com.melreren.activity.DownloadActivity;
import com.melreren.data.SourceEntity;
import com.melreren.thread.MediaThread;
import com.melreren.util.StringUtil;

import java.io.File;
import java.util.List;

public class DownloadExListAdapter extends BaseExpandableListAdapter{

	private Context context;
	private List<SourceEntity> list;
	private LayoutInflater mGroupInflater, mChildInflater;
	/**
	 * View references per position, filled by getChildView and getGroupView and matched by
	 * identity in the listeners; an entry stays null until its row has been built at least once.
	 */
	TextView [] tv_plays, tv_deletes, tv_progresses;
	LinearLayout [] items;
	ImageView [] arrows;
	ProgressBar [] progressBars;
	
	/**
	 * maxs holds each item's voice size, which is both the bar maximum and the base for the
	 * percentage; progresses holds the latest download amount for each row.
	 */
	int [] maxs;
	int [] progresses;
	/**
	 * The playback position for each row, as last reported by the media broadcast. It is static,
	 * so it is shared across adapter instances, and each constructor replaces it with an array
	 * sized to its own list.
	 */
	static int [] mediaProgresses;
	/**
	 * The drawable shown on each play button; onClick compares it with play_2 to decide whether a
	 * click starts or pauses playback.
	 */
	int [] drawable_plays;
	
	/**
	 * The row that is currently playing, or -1 when none is.
	 */
	int playingIndex = -1;
	private BroadcastReceiver downloadReceiver = null;
	private BroadcastReceiver mediaReceiver = null;
	
	
	 public DownloadExListAdapter(Context context, List<SourceEntity> list) {
		 this.context = context;
		 this.list = list;

		 mChildInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		 // Every array is sized once from the list here, so positions stay valid only while the
		 // list keeps the size it had at construction.
		 tv_plays = new TextView[list.size()]; 
		 tv_deletes = new TextView[list.size()];
		 tv_progresses = new TextView[list.size()];
		 
		 items = new LinearLayout[list.size()];
		 arrows = new ImageView[list.size()];
		 
		 progressBars = new ProgressBar[list.size()];
         maxs = new int[list.size()];
         progresses = new int[list.size()];
         mediaProgresses = new int[list.size()];
         drawable_plays = new int[list.size()];
         
         for(int i = 0; i < list.size(); i ++){
        	 progresses[i] = 0;
        	 mediaProgresses[i] = 0;
        	 drawable_plays[i] = R.drawable.play_2;
        	 SourceEntity sourceEntity = list.get(i);
        	 // For example, an item whose voice size is 2000 gets a bar maximum of 2000, so a
        	 // progress of 500 later reads as 25%.
        	 maxs[i] = sourceEntity.getVoiceSize();
         }
         
		 // Both receivers stay registered from here until unregisterReceiver runs.
		 downloadReceiver= new DownloadBroadcastReceiver();
		 IntentFilter intentFilter = new IntentFilter(CONST.DOWNLOAD_ACTION);
		 context.registerReceiver(downloadReceiver, intentFilter);
		 
		 mediaReceiver= new DownloadMediaBroadcastReceiver();
		 intentFilter = new IntentFilter(CONST.MEDIA_ACTION);
		 context.registerReceiver(mediaReceiver, intentFilter);
	 }
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each group has exactly one child, so the group position also serves as the child id.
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
		// convertView is not reused. Each call inflates a new child row and overwrites the stored
		// button references, so the arrays point at the most recently built views, and the icon is
		// restored from drawable_plays.
		View view = mChildInflater.inflate(R.layout.childitem_download,null);
		
		TextView tv_play = (TextView) view.findViewById(R.id.paly_childitem_download);
		tv_play.setBackgroundResource(drawable_plays[groupPosition]);
		tv_play.setOnClickListener(onClickListener);
		tv_plays[groupPosition] = tv_play;
		
		TextView tv_delete = (TextView) view.findViewById(R.id.delete_childitem_download);
		tv_delete.setOnClickListener(onClickListener);
		tv_deletes[groupPosition] = tv_delete;
		
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// The group row is rebuilt each time as well. Its progress bar is reinitialised from maxs
		// and progresses rather than carried over from the old view; its label keeps the old
		// view's text.
		View view = mGroupInflater.inflate(R.layout.item_download, null);    
		
		TextView tittle_item_download = (TextView) view.findViewById(R.id.tittle_item_download);
		// The title comes from the list each time; only the progress label and the bar depend on
		// state kept in the arrays.
		tittle_item_download.setText(StringUtil.reQuoteTitle(list.get(groupPosition).getTitle()));
		
		TextView complete_item_download = (TextView) view.findViewById(R.id.complete_item_download);
		if(tv_progresses[groupPosition] != null){
			complete_item_download.setText(tv_progresses[groupPosition].getText());
		}
		tv_progresses[groupPosition] = complete_item_download;
		
		
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item_download);
		ll.setOnClickListener(onClickListener);
		ll.setOnLongClickListener(onLongClickListener);
		items[groupPosition] = ll;
		
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_download);
		pb.setMax(maxs[groupPosition]);
		pb.setProgress(progresses[groupPosition]);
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
	
	   public View.OnClickListener onClickListener = new View.OnClickListener (){

			@Override
			public void onClick(View view) {
				// The row is found by comparing the clicked view by identity against each stored
				// array entry.
				for(int i = 0; i < list.size(); i ++){
					if(view == tv_plays[i]){
						//本地音频文件路径
						String voiceUri = Environment.getExternalStorageDirectory().getPath() 
								+ File.separator + "melreren" 
								+ File.separator + "download"
								+ File.separator + list.get(i).getId()
								+ ".mp3";
						if(drawable_plays[i] == R.drawable.play_2){
							
							drawable_plays[i] = R.drawable.pause_2;
							view.setBackgroundResource(R.drawable.pause_2);
							
							// A non-zero stored position resumes from where the media receiver
							// last reported, and zero starts from the beginning; for example, a
							// row paused at 30000 restarts at 30000.
							if(mediaProgresses[i] != 0){
								
								new MediaThread(CONST.PLAY_MEDIA, "downloader", i, voiceUri, mediaProgresses[i], context, 0).start();
							}
							else{
								new MediaThread(CONST.PLAY_MEDIA, "downloader", i, voiceUri, 0, context, 0).start();
							}
							// The previously playing row's icon is set back to play, so only one
							// row shows the pause icon.
							if(playingIndex != -1 && playingIndex != i){
								//暂停
								drawable_plays[playingIndex] = R.drawable.play_2;
								tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);
							}
							
							playingIndex = i;
						}
						else{
							//暂停
							new MediaThread(CONST.PAUSE_MEDIA, "downloader", i, voiceUri, mediaProgresses[i], context, 0).start();
							drawable_plays[i] = R.drawable.play_2;
							view.setBackgroundResource(R.drawable.play_2);
							playingIndex = -1;
						}
					}
					else if(view == tv_deletes[i]){
						
						// Whatever row is playing is paused first, before the delete request is
						// broadcast.
						if(playingIndex != -1){
							//暂停
							String voiceUri = Environment.getExternalStorageDirectory().getPath() 
									+ File.separator + "melreren" 
									+ File.separator + "download"
									+ File.separator + list.get(playingIndex).getId()
									+ ".mp3";
							new MediaThread(CONST.PAUSE_MEDIA, "downloader", playingIndex, voiceUri, mediaProgresses[playingIndex], context, 0).start();
							drawable_plays[playingIndex] = R.drawable.play_2;
							tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);
							
							progresses[i] = 0;
							progressBars[i].setProgress(0);
							
							playingIndex = -1;
						}
						//删除存储的音频
						Intent intent = new Intent();
						// The deletion is carried out by whatever receives DELETE_DOWNLOAD_ACTION,
						// and it is sent the row index rather than the item id.
						intent.setAction(CONST.DELETE_DOWNLOAD_ACTION);
						intent.putExtra("INDEX",i);
						context.sendBroadcast(intent);
					}
					else if(view == items[i]){
						Intent intent = new Intent(context, ContentActivity.class);
						// Passing the entity as an extra requires SourceEntity to be Serializable
						// or Parcelable.
						intent.putExtra("sourceEntity", list.get(i));
						context.startActivity(intent);
					}
					else if(view == arrows[i]){
						
					}
				}
			}
	    };
		    
		    
	    public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener (){

			@Override
			public boolean onLongClick(View view) {
				// A long press toggles expansion using DownloadActivity's static listView and
				// expandIndex, so the activity must have set these before any long press.
				// expandIndex records only the group that was last opened.
				for(int i = 0; i < list.size(); i ++){
					if(view == items[i]){
						if(DownloadActivity.expandIndex == i){
							DownloadActivity.listView.collapseGroup(i);
							DownloadActivity.expandIndex = -1;
						}else{
							DownloadActivity.listView.expandGroup(i);
							DownloadActivity.expandIndex = i;
						}
					}
				}
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
	    };
	
	    /**
	     * Pauses the current row, resets its icon and clears playingIndex. The bounds checks make
	     * this do nothing when nothing is playing or when the index falls outside the list.
	     */
	    public void pauseMedia(){
	    	if(playingIndex != -1 && list.size() > 0 && playingIndex < list.size()){
				String voiceUri = Environment.getExternalStorageDirectory().getPath() 
						+ File.separator + "melreren" 
						+ File.separator + "download"
						+ File.separator + list.get(playingIndex).getId()
						+ ".mp3";
				new MediaThread(CONST.PAUSE_MEDIA, "downloader", playingIndex, voiceUri, mediaProgresses[playingIndex], context, 0).start();
				
				drawable_plays[playingIndex] = R.drawable.play_2;
				tv_plays[playingIndex].setBackgroundResource(R.drawable.play_2);
				playingIndex = -1;
			}
	    }
	    
		/**
		 * Call this once when the adapter is discarded; unregistering a receiver that is no longer
		 * registered makes Context throw IllegalArgumentException.
		 */
		public void unregisterReceiver(){
			if (downloadReceiver != null) {
				
				context.unregisterReceiver(downloadReceiver);
			}
			if (mediaReceiver != null) {
			
				context.unregisterReceiver(mediaReceiver);
			}
		}
		class DownloadBroadcastReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {

				// ARTICLE is matched against item ids, not row indexes, and every row holding that
				// id is updated.
				int article = intent.getIntExtra("ARTICLE", 0);
				int progress = intent.getIntExtra("PROGRESS", 0);
				boolean isComplete = intent.getBooleanExtra("ISCOMPLETE", false);

				for(int i = 0; i < list.size(); i ++){
					if(article == list.get(i).getId()){
						// A completed download resets the bar and the stored progress to zero and
						// shows a fixed text instead of a percentage.
						if(isComplete){
							progresses[i] = 0;
							if(progressBars[i] != null){
								progressBars[i].setProgress(0);
							}
							if(tv_progresses[i] != null){
								tv_progresses[i].setText("\u5df2\u5b8c\u6210\u4e0b\u8f7d");
							}
						}
						else{
							progresses[i] = progress;

							if(progressBars[i] != null){
								progressBars[i].setProgress(progress);
							}
							if(tv_progresses[i] != null){
								// The percentage is an integer share of the voice size, with the
								// multiplication done before the division; for example, 750 of
								// 3000 gives 750*100/3000 = 25.
								int completeProgress = (progresses[i]*100/maxs[i]);
								tv_progresses[i].setText("\u5df2\u5b8c\u6210 "+completeProgress+"%");
							}
						}
					}
				}
			}

		}
		class DownloadMediaBroadcastReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Here ARTICLE is a row index, unlike in the download receiver, and only
				// broadcasts whose USER is "downloader" are handled.
				int i = intent.getIntExtra("ARTICLE", 0);
				String user = intent.getStringExtra("USER");
				if("downloader".equals(user)){
					
					// Out-of-range indexes are dropped before any array is touched.
					if(i < 0 || i >= mediaProgresses.length){
						return;
					}
					// The stored position is where the next play click on this row resumes.
					mediaProgresses[i] = intent.getIntExtra("PROGRESS", 0);
					boolean complete = intent.getBooleanExtra("ISCOMPLETE", false);
					if(complete){
						// On completion, the ARTICLE index (the row that played) selects which item's
						// button goes back to the play icon.
						if(i >= 0
								&& drawable_plays.length > i 
								&& tv_plays.length > i
								&& tv_plays[i] != null){
							drawable_plays[i] = R.drawable.play_2;
							tv_plays[i].setBackgroundResource(R.drawable.play_2);
						}
						
					}
				}
			}
			
		}
}
