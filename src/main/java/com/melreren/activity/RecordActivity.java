/*
 * Shows the saved voice recordings in an expandable list, with a bottom playback bar, a share
 * panel, a left sliding navigation menu and a delete mode. Records come from RecordUtils.getRecord
 * into RecordExListAdapter, and the same list backs RecordDeleteExListAdapter, so their indices
 * match. Play and pause requests go out as MediaThread jobs tagged "recorder". Progress comes back
 * as broadcasts that update the bar, the label and the shared playingIndex, progress, isPlaying
 * and isPaused fields. Both receivers are registered in onResume and unregistered in onPause.
 */
package com.melreren.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.data.RecordItemEntity;
import com.melreren.list.RecordDeleteExListAdapter;
import com.melreren.list.RecordExListAdapter;
import com.melreren.thread.MediaThread;
import com.melreren.thread.ShareRecordThread;
import com.melreren.util.ShareUtils;
import com.melreren.util.TimeTools;
import com.melreren.util.file.RecordUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecordActivity extends Activity {
	private RelativeLayout bg;
	/**
	 * Static, so other classes can reach the list; onDestroy clears it only while it still points
	 * at this instance's view.
	 */
	public static ExpandableListView listView;
	
	/**
	 * Index of the one open group, or -1 when none is open; set on expand and cleared on collapse
	 * of that same group.
	 */
	public static int expandIndex = -1;
	
	float downX = 0,downY = 0;
	boolean isMoving = false;

	private ImageView iv_back_record;
	
	RecordExListAdapter adapter;
	RecordDeleteExListAdapter recordDeleteExListAdapter;

	ProgressBar bottomProgressBar;
	
	/**
	 * Null when RecordUtils.getRecord returns null; indices here are the ones used by
	 * playingIndex, the broadcasts and the delete flags.
	 */
	private List<RecordItemEntity> list;

	TextView btn_play_record,tv_progress_record,btn_share_record;
	RelativeLayout bottom_record;
	LinearLayout confirm_delete_record;
	ImageView iv_top_shadow;

	/**
	 * Last playback position reported by the media broadcast; sent as the resume offset on play
	 * and with the pause request.
	 */
	private int progress;
	
	private SlidingMenu menu;
	
	private TextView tv_home_navi,tv_download_navi,tv_record_navi,tv_collect_navi,tv_setting_navi,tv_help_navi;
	
	private ImageView friendImg,wxImg,sinaImg;
	private LinearLayout shareLayout;
	
	private ShareUtils shareUtil;
	private boolean shareShow = false;
	
	/**
	 * Every item except the record one builds an Intent for its screen; the record item leaves it
	 * null, so nothing starts, yet the menu is still closed.
	 */
	private View.OnClickListener naviClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v == tv_home_navi) {
				intent = new Intent(RecordActivity.this, MainActivity.class);
			} else if (v == tv_download_navi) {
				intent = new Intent(RecordActivity.this, DownloadActivity.class);
			} else if (v == tv_record_navi) {
				// already on this screen
			} else if (v == tv_collect_navi) {
				intent = new Intent(RecordActivity.this, CollectActivity.class);
			} else if (v == tv_setting_navi) {
				intent = new Intent(RecordActivity.this, SettingActivity.class);
			} else if (v == tv_help_navi) {
				intent = new Intent(RecordActivity.this, HelpActivity.class);
			}
			
			if (intent != null) {
				startActivity(intent);
			}
			if (menu.isMenuShowing()) {
				menu.showContent();
			}
		}
	};
	
	/**
	 * Collapses every group except the new one, so at most one stays open; with 4 groups,
	 * expanding 2 collapses 0, 1 and 3.
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		
		@Override
		public void onGroupExpand(int groupPosition) {
			expandIndex = groupPosition;
			for(int i = 0;i < list.size(); i++) {
				if (groupPosition != i) listView.collapseGroup(i);
			}
		}
	};
	
	/**
	 * Collapses of other groups leave expandIndex alone, so only closing the recorded group resets
	 * it to -1.
	 */
	private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		
		@Override
		public void onGroupCollapse(int groupPosition) {
			if (groupPosition == expandIndex) {
				expandIndex = -1;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_record);

		bg = (RelativeLayout) findViewById(R.id.bg_record);
		
		iv_back_record = (ImageView) findViewById(R.id.iv_back_record);
		iv_back_record.setOnClickListener(onClickListener);
		
		confirm_delete_record = (LinearLayout)findViewById(R.id.ll_confirm_delete_record);
		confirm_delete_record.setOnClickListener(onClickListener);
		
		// Bottom views are found before initList, which sets their visibility and would otherwise
		// hit null fields.
		initSlidingMenu(savedInstanceState);
		initBottom();
		initList();
		
		iv_top_shadow = (ImageView)findViewById(R.id.iv_top_shadow);
		// Raised so the shadow is drawn over the list instead of beneath it.
		iv_top_shadow.bringToFront();
		
		ExitApplication.getInstance().addActivity(this);
		shareUtil = new ShareUtils(this);

		shareLayout = (LinearLayout) findViewById(R.id.layout_share);
	}
    
	
	/**
	 * Finds the share icons and the bottom bar; every clickable view routes to the shared
	 * onClickListener.
	 */
	private void initBottom() {
		
		friendImg = (ImageView) findViewById(R.id.img_pengyouquan);
		wxImg  = (ImageView) findViewById(R.id.img_weixin);
		sinaImg = (ImageView) findViewById(R.id.img_sina);
		sinaImg.setOnClickListener(onClickListener);
		wxImg.setOnClickListener(onClickListener);
		friendImg.setOnClickListener(onClickListener);
		
		
		bottom_record = (RelativeLayout)findViewById(R.id.bottom_record);
		bottomProgressBar = (ProgressBar) findViewById(R.id.progress_record_bottom);
		btn_play_record = (TextView)findViewById(R.id.btn_play_record);
		btn_play_record.setOnClickListener(onClickListener);
		tv_progress_record = (TextView)findViewById(R.id.tv_progress_record);

		btn_share_record = (TextView)findViewById(R.id.btn_share_record);
		btn_share_record.setOnClickListener(onClickListener);
	}


	/**
	 * Also called after deletion to reload the list, replacing both list and adapter. The bottom
	 * bar is shown only when at least one record exists, and hidden for an empty or null list.
	 */
	private void initList() {
		listView = (ExpandableListView)findViewById(R.id.list_record);
		
		list = RecordUtils.getRecord();
		if (list != null) {
			adapter = new RecordExListAdapter(RecordActivity.this, list);
			listView.setAdapter(adapter);
			listView.setGroupIndicator(null);
			if (list.size() > 0) {
				bottom_record.setVisibility(View.VISIBLE);
				bottomProgressBar.setVisibility(View.VISIBLE);
			} else {
				bottom_record.setVisibility(View.GONE);
				bottomProgressBar.setVisibility(View.GONE);
			}
		} else {
			// 隐藏底部播放条
			bottom_record.setVisibility(View.GONE);
			bottomProgressBar.setVisibility(View.GONE);
		}
		
		listView.setOnGroupExpandListener(onGroupExpandListener);
		listView.setOnGroupCollapseListener(onGroupCollapseListener);
		listView.setDivider(null);
	}
	
	/**
	 * The menu slides from the left with its width taken from MainActivity.menuWidth; all six
	 * items share naviClickListener.
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindWidth(MainActivity.menuWidth);
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.layout_navi);

		tv_home_navi = (TextView)menu.findViewById(R.id.tv_home_navi);
		tv_download_navi = (TextView)menu.findViewById(R.id.tv_download_navi);
		tv_record_navi = (TextView)menu.findViewById(R.id.tv_record_navi);
		tv_collect_navi = (TextView)menu.findViewById(R.id.tv_collect_navi);
		tv_setting_navi = (TextView)menu.findViewById(R.id.tv_setting_navi);
		tv_help_navi = (TextView)menu.findViewById(R.id.tv_help_navi);
		
		tv_home_navi.setOnClickListener(naviClickListener);
		tv_download_navi.setOnClickListener(naviClickListener);
		tv_record_navi.setOnClickListener(naviClickListener);
		tv_collect_navi.setOnClickListener(naviClickListener);
		tv_setting_navi.setOnClickListener(naviClickListener);
		tv_help_navi.setOnClickListener(naviClickListener);		

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The menu key toggles the sliding menu. Back first leaves delete mode, if it is active,
	 * instead of closing the screen; otherwise it pauses playback and finishes. Handled keys
	 * return true, and others go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.isMenuShowing()) {
				menu.showContent();
			}else{
				menu.showMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (confirm_delete_record.getVisibility() == View.VISIBLE) {
				confirm_delete_record.setVisibility(View.GONE);
				bottom_record.setVisibility(View.VISIBLE);
				bottomProgressBar.setVisibility(View.VISIBLE);
				// Reuses the current params and re-anchors the list between the top bar and the
				// progress bar, undoing the delete-mode layout.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.bg_record_top);
				lp.addRule(RelativeLayout.ABOVE, R.id.progress_record_bottom);
				
				listView.setLayoutParams(lp);
				// Restores the normal adapter in place of the delete adapter.
				listView.setAdapter(adapter);
			} else {
				if (adapter != null) {
					adapter.pauseMedia();
				}
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}	
	
	
	
	/**
	 * Each share icon shares the record at playingIndex, passing shareType code 0, 1 or 3 for its
	 * channel, starting a ShareRecordThread and hiding the share panel. Taps do nothing when the
	 * list is null or empty.
	 */
	private ImageView.OnClickListener onClickListener = new ImageView.OnClickListener() {
		public void onClick(View v) {
			if(friendImg == v){
				if (list != null) {
					if (list.size() > 0) {
						new ShareRecordThread(list.get(playingIndex)).start();
						shareUtil.shareType(0, ShareUtils.getShareRecordTitle(list.get(playingIndex).getSourceEntity()),ShareUtils.getShareRecordContent(list.get(playingIndex)));
						shareShow = false;
						shareLayout.setVisibility(View.GONE);
					}
				}

			} else if(wxImg == v){
				if (list != null) {
					if (list.size() > 0) {
						new ShareRecordThread(list.get(playingIndex)).start();
						shareUtil.shareType(1, ShareUtils.getShareRecordTitle(list.get(playingIndex).getSourceEntity()),ShareUtils.getShareRecordContent(list.get(playingIndex)));
						shareShow = false;
						shareLayout.setVisibility(View.GONE);
					}
				}
			
			} else if (sinaImg == v) {
				if (list != null) {
					if (list.size() > 0) {
						new ShareRecordThread(list.get(playingIndex)).start();
						shareUtil.shareType(3, ShareUtils.getShareRecordTitle(list.get(playingIndex).getSourceEntity()),ShareUtils.getShareRecordContent(list.get(playingIndex)));
						shareShow = false;
						shareLayout.setVisibility(View.GONE);
					}
				}
			} else if (v == iv_back_record) {
				finish();
			} else if (v == btn_play_record) {
				// If not playing, resumes from progress when paused, or else from 0. For example,
				// pausing at 42000 sets isPaused, so the next tap sends 42000. If playing, it
				// sends a pause request and resets the item's icon in the list.
				if (list.size() > 0) {
					if (!isPlaying) { // 如果正在播放，点击即暂停播放
						// resume from the last position when paused, otherwise start from the beginning
						if (isPaused) {
							new MediaThread(CONST.PLAY_MEDIA, "recorder", playingIndex, list.get(playingIndex).getVoiceUri(), progress, RecordActivity.this, 0).start();
						} else {
							new MediaThread(CONST.PLAY_MEDIA, "recorder", playingIndex, list.get(playingIndex).getVoiceUri(), 0, RecordActivity.this, 0).start();
						}

						btn_play_record.setBackgroundResource(R.drawable.pause);
						isPlaying = true;
						isPaused = false;
					} else {
						isPaused = true;
						isPlaying = false;
						// PAUSE_MEDIA is sent with the current progress so the player reports
						// ISPAUSED and this screen can later resume from that position.
						new MediaThread(CONST.PAUSE_MEDIA, "recorder", playingIndex, list.get(playingIndex).getVoiceUri(), progress, RecordActivity.this, 0).start();
						btn_play_record.setBackgroundResource(R.drawable.play);

						adapter.setplayItem(playingIndex, R.drawable.play_3);
					}
				}
			} else if (v == btn_share_record) {
				// This branch calls list.size() before its null test.
				if (list.size() > 0) {
					if (list != null && list.size() > 0) {
						new ShareRecordThread(list.get(playingIndex)).start();
						
						shareUtil.showShare(ShareUtils.getShareRecordTitle(list.get(playingIndex).getSourceEntity()), ShareUtils.getShareContent(list.get(playingIndex).getSourceEntity()), ShareUtils.getShareRecordContent(list.get(playingIndex)));
					}
				}
			} else if (v == confirm_delete_record) {
				// Walks from the end so removing index i does not shift entries still to be
				// checked; flags [true,false,true] remove index 2 and then index 0.
				boolean[] arrDel = recordDeleteExListAdapter.getChoosed();
				for(int i=arrDel.length-1; i>= 0; i--) {
					if (arrDel[i]) {
						RecordUtils.deleteRecord(list.get(i).getId(), list.get(i).getSourceEntity().getId());
						list.remove(i);
					}
				}
				confirm_delete_record.setVisibility(View.GONE);
				bottom_record.setVisibility(View.VISIBLE);
				bottomProgressBar.setVisibility(View.VISIBLE);
				
				// Fresh params with the normal anchors, replacing the delete-mode rule that placed
				// the list above the confirm bar.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.BELOW, R.id.bg_record_top);
				lp.addRule(RelativeLayout.ABOVE, R.id.progress_record_bottom);
				listView.setLayoutParams(lp);
				
				initList();
				
				// After 300 ms, resets the playback state to the first record, with its id and
				// 00:00 on the label, since the old playingIndex may no longer exist.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progress = 0;
						playingIndex = 0;
						bottomProgressBar.setProgress(progress);
						btn_play_record.setBackgroundResource(R.drawable.play);
						
						if (list.size() > 0) {
							tv_progress_record.setText("Reading:录音" + list.get(0).getId()+"\n"+"00:00");
						}
						isPaused = false;
						isPlaying = false;
					}
				}, 300);
			}
		}
	};
	
	/**
	 * Created while the activity is built, so the delayed reset runs on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * These three fields hold the bottom bar's state and are changed both by taps and by media
	 * broadcasts.
	 */
	private int playingIndex = 0;
	private boolean isPlaying = false;
	private boolean isPaused = false;
	
	private BroadcastReceiver bottomReceiver = null;
	private BroadcastReceiver deleteReceiver = null;
	
	/**
	 * Acts only on broadcasts whose USER is "recorder" and whose ARTICLE index lies within the
	 * list. The bar's maximum is that record's duration, and PROGRESS sets the position.
	 */
	class RecordBottomMediaBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("recorder".equals(intent.getStringExtra("USER"))) {
				int index = intent.getIntExtra("ARTICLE", 0);
				if (list == null || index < 0 || index >= list.size()) {
					return;
				}
				
				progress = intent.getIntExtra("PROGRESS", 0);
				
				bottomProgressBar.setMax(list.get(index).getDuration());
				bottomProgressBar.setProgress(progress);
				// On completion, progress returns to 0 so the next play starts at the beginning;
				// playingIndex is left unchanged here.
				if (intent.getBooleanExtra("ISCOMPLETE", false)) {
					btn_play_record.setBackgroundResource(R.drawable.play);
					tv_progress_record.setText("Reading:录音"+ list.get(index).getId() + "\n" + "finish");

					progress = 0;
					isPaused = false;
					isPlaying = false;
				} else {
					// ISPAUSED marks a pause, so a later play resumes from progress; any other
					// update counts as playing and moves playingIndex to the reported item.
					if (intent.getBooleanExtra("ISPAUSED", false)) {
						btn_play_record.setBackgroundResource(R.drawable.play);
						isPaused = true;
						isPlaying = false;
					} else {
						btn_play_record.setBackgroundResource(R.drawable.pause);
						isPaused = false;
						isPlaying = true;
					}
					
					tv_progress_record.setText("Reading:录音"+ list.get(index).getId() +"\n"+TimeTools.minuteFormat(progress));
					playingIndex = index;
				}
			}
		}
	}
	
	/**
	 * Enters delete mode with the item at INDEX, ignoring an index outside the list.
	 */
	class RecordListBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int deleteIndex = intent.getIntExtra("INDEX", 0);
			if (list == null || deleteIndex < 0 || deleteIndex >= list.size()) {
				return;
			}
			// Before entering delete mode, sends PAUSE_MEDIA for the current item so playback is
			// halted while the list is swapped to the delete adapter; the bounds check keeps
			// list.get from throwing when playingIndex is past the end.
			if (playingIndex != -1 && playingIndex < list.size()) {
				new MediaThread(CONST.PAUSE_MEDIA, "recorder", playingIndex,
						list.get(playingIndex).getVoiceUri(), progress,
						RecordActivity.this, 0).start();
			}
			// The delete adapter shares the same list, so its getChoosed flags line up with the
			// list indices used at confirm time.
			recordDeleteExListAdapter = new RecordDeleteExListAdapter(
					RecordActivity.this, list, deleteIndex);
			listView.setAdapter(recordDeleteExListAdapter);

			confirm_delete_record.setVisibility(View.VISIBLE);
			bottom_record.setVisibility(View.GONE);
			bottomProgressBar.setVisibility(View.GONE);

			// In delete mode the list sits above the confirm bar, which takes the bottom bar's
			// place.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView
					.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW,
					R.id.bg_record_top);
			lp.addRule(RelativeLayout.ABOVE,
					R.id.confirm_delete_record);
			listView.setLayoutParams(lp);

		}
		
	}
	
	/**
	 * The static listView is cleared only if it is still this activity's view, so a newer instance
	 * keeps its reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView == findViewById(R.id.list_record)) {
			listView = null;
		}

		if (adapter != null) {
			adapter.unregisterReceiver();
		}
	}
	
	/**
	 * New receivers are created on each resume and paired with the unregister calls in onPause.
	 */
	@Override
	protected void onResume() {
		bottomReceiver = new RecordBottomMediaBroadcastReceiver();
		IntentFilter bottomIntentFilter = new IntentFilter(CONST.MEDIA_ACTION);
		registerAppReceiver(bottomReceiver, bottomIntentFilter);

		deleteReceiver = new RecordListBroadcastReceiver();
		IntentFilter deleteIntentFilter = new IntentFilter(CONST.DELETE_RECORD_ACTION);
		registerAppReceiver(deleteReceiver, deleteIntentFilter);
		
		super.onResume();
		//友盟统计API_START
		MobclickAgent.onResume(this);
		//友盟统计API_END
	}
	
	/**
	 * From API 33 a receiver must say whether it is exported; RECEIVER_NOT_EXPORTED keeps it to
	 * broadcasts from this app.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Unregisters both receivers registered in onResume and pauses the adapter's playback when
	 * leaving the screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(bottomReceiver);
		unregisterReceiver(deleteReceiver);
		if (adapter != null) {
			adapter.pauseMedia();
		}
		//友盟统计API_START
		MobclickAgent.onPause(this);
		//友盟统计API_END
	}
}
