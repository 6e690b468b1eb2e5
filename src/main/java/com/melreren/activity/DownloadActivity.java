/*
 * Lists downloaded items from DownloadUtils.getDownloadList in an expandable list, with the same
 * left sliding navigation menu as the other screens. A DELETE_DOWNLOAD_ACTION broadcast, handled
 * only while the screen is resumed, switches to a delete adapter over the same list and shows a
 * confirm bar. Confirming removes checked entries through DownloadUtils.deleteDownload and from
 * the list, then restores the normal adapter. Back in delete mode cancels instead of finishing.
 * Expanding a group collapses the rest, and the open group is tracked in the static expandIndex.
 */
package com.melreren.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.data.SourceEntity;
import com.melreren.list.DownloadDeleteExListAdapter;
import com.melreren.list.DownloadExListAdapter;
import com.melreren.util.file.DownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DownloadActivity extends Activity { // 此 ACTIVITY 同 CollectActivity 无差别初始化

	private RelativeLayout bg;
	ImageView iv_top_shadow;
	/**
	 * Shared statically; onDestroy clears it only while it still points at this screen's list
	 * view, since a newer DownloadActivity may have replaced it.
	 */
	public static ExpandableListView listView;
	DownloadExListAdapter adapter;
	DownloadDeleteExListAdapter downloadDeleteExListAdapter;
	private List<SourceEntity> list;
	private ImageView iv_back_download;
	LinearLayout confirm_delete_download;
	private SlidingMenu menu;
	private TextView tv_home_navi;
	private TextView tv_download_navi;
	private TextView tv_record_navi;
	private TextView tv_collect_navi;
	private TextView tv_setting_navi;
	private TextView tv_help_navi;
	float downX = 0;
	float downY = 0;
	boolean isMoving = false;
	private BroadcastReceiver receiver = null;
	/**
	 * -1 means no group is open. It is reset on collapse only when the collapsed group is the
	 * recorded one.
	 */
	public static int expandIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		bg = (RelativeLayout) findViewById(R.id.bg_download);

		iv_back_download = (ImageView) findViewById(R.id.iv_back_download);
		iv_back_download.setOnClickListener(onClickListener);
		confirm_delete_download = (LinearLayout) findViewById(R.id.ll_confirm_delete_download);
		confirm_delete_download.setOnClickListener(onClickListener);
		initSlidingMenu(savedInstanceState);
		initList();
		iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
		iv_top_shadow.bringToFront(); // 保证位于顶部
		ExitApplication.getInstance().addActivity(this);
	}

	private void initList() {
		listView = (ExpandableListView) findViewById(R.id.list_download);
		// A null result leaves adapter null, and the back and pause paths test for that.
		list = DownloadUtils.getDownloadList();
		if (list != null) {
			adapter = new DownloadExListAdapter(DownloadActivity.this, list);
			listView.setAdapter(adapter);
			listView.setGroupIndicator(null);
		}
		listView.setOnGroupExpandListener(onGroupExpandListener);
		listView.setOnGroupCollapseListener(onGroupCollapseListener);
		listView.setDivider(null);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// The width is shared with the other screens through MainActivity.menuWidth.
		menu.setBehindWidth(MainActivity.menuWidth);
		// set fade in and out when the Menu is drawing
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_navi);
		tv_home_navi = (TextView) menu.findViewById(R.id.tv_home_navi);
		tv_download_navi = (TextView) menu.findViewById(R.id.tv_download_navi);
		tv_record_navi = (TextView) menu.findViewById(R.id.tv_record_navi);
		tv_collect_navi = (TextView) menu.findViewById(R.id.tv_collect_navi);
		tv_setting_navi = (TextView) menu.findViewById(R.id.tv_setting_navi);
		tv_help_navi = (TextView) menu.findViewById(R.id.tv_help_navi);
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

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == iv_back_download) {
				finish();
			} else if (v == confirm_delete_download) {
				boolean[] choosed = downloadDeleteExListAdapter.getChoosed();
				// Walks from the end so that removals don't shift the unvisited positions. For
				// example, choosed [true, true] removes index 1 and then index 0.
				for (int i = choosed.length - 1; i >= 0; i--) {
					if (choosed[i]) {
						// Unlike the collect screen, deletion only calls
						// DownloadUtils.deleteDownload; no count thread is started.
						DownloadUtils.deleteDownload(list.get(i).getId());
						list.remove(i);
					}
				}
				confirm_delete_download.setVisibility(View.GONE);
				// Leaves delete mode by hiding the bar and restoring the normal adapter.
				listView.setAdapter(adapter);
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				menu.showMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the confirm bar is visible cancels delete mode. The normal adapter is
			// restored only if one exists.
			if (confirm_delete_download.getVisibility() == View.VISIBLE) {
				confirm_delete_download.setVisibility(View.GONE);
				if (adapter != null) {
					listView.setAdapter(adapter);
				}
			} else {
				if (adapter != null) {
					// Pauses any media playing through the adapter before finishing.
					adapter.pauseMedia();
				}
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created on each resume and unregistered in onPause, so the two calls
		// always pair up.
		receiver = new DownloadListBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(CONST.DELETE_DOWNLOAD_ACTION);
		registerReceiver(receiver, intentFilter); // 收到删除请求后切换为可删除的列表
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		if (adapter != null) {
			adapter.pauseMedia();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list reference is cleared only if it is still this screen's view.
		if (listView == findViewById(R.id.list_download)) {
			listView = null;
		}
		if (adapter != null) {
			adapter.unregisterReceiver();
		}
	}

	class DownloadListBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// INDEX defaults to 0 when the extra is missing.
			downloadDeleteExListAdapter = new DownloadDeleteExListAdapter(DownloadActivity.this, list, intent.getIntExtra("INDEX", 0));
			listView.setAdapter(downloadDeleteExListAdapter);
			confirm_delete_download.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener naviClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The download entry builds no intent because this screen is already open. The menu
			// closes either way.
			if (v == tv_home_navi) {
				intent = new Intent(DownloadActivity.this, MainActivity.class);
			} else if (v == tv_download_navi) {
			} else if (v == tv_record_navi) {
				intent = new Intent(DownloadActivity.this, RecordActivity.class);
			} else if (v == tv_collect_navi) {
				intent = new Intent(DownloadActivity.this, CollectActivity.class);
			} else if (v == tv_setting_navi) {

				intent = new Intent(DownloadActivity.this, SettingActivity.class);

			} else if (v == tv_help_navi) {
				intent = new Intent(DownloadActivity.this, HelpActivity.class);
			}
			if (intent != null) {
				startActivity(intent);
			}
			if (menu.isMenuShowing()) {
				menu.showContent();
			}
		}
	};

	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Records the open group before collapsing the others, so their collapse callbacks
			// leave expandIndex unchanged.
			expandIndex = groupPosition;
			for (int i = 0; i < list.size(); i++) {
				if (groupPosition != i) {
					listView.collapseGroup(i);
				}
			}
		}
	};

	private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// For example, with group 1 open, collapsing group 3 leaves expandIndex at 1;
			// collapsing group 1 sets it to -1.
			if (groupPosition == expandIndex) {
				expandIndex = -1;
			}
		}
	};

}
