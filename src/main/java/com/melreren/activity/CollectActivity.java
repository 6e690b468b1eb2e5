/*
 * Shows the saved items returned by CollectUtils.getCollect in an expandable list, with a left
 * sliding menu that opens the other screens. A DELETE_COLLECT_ACTION broadcast swaps in a delete
 * adapter built on the same list and reveals a confirm bar. Confirming removes the checked entries
 * from storage and from the list, then puts the normal adapter back. Back in delete mode cancels
 * it instead of leaving the screen. The group listeners keep at most one group open and record
 * which one in the static expandIndex.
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
import com.melreren.list.CollectDeleteExListAdapter;
import com.melreren.list.CollectExListAdapter;
import com.melreren.thread.DoCountThread;
import com.melreren.util.file.CollectUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CollectActivity extends Activity {
	private RelativeLayout bg; // 背景布局
	ImageView iv_top_shadow;
	/**
	 * Static, so other classes can reach the list and the expanded group; each new onCreate
	 * replaces the shared reference, and onDestroy drops it unless a newer screen holds it.
	 */
	public static ExpandableListView listView; // 收藏列表
	CollectExListAdapter adapter;
	CollectDeleteExListAdapter collectDeleteExListAdapter;
	private List<SourceEntity> list; // 列表值
	private ImageView iv_back_collect; // 返回按钮
	LinearLayout confirm_delete_collect;
	private SlidingMenu menu; // 侧边栏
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
	 * -1 means no group is open. The expand listener sets it, and the collapse listener resets it
	 * only for the recorded group.
	 */
	public static int expandIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		bg = (RelativeLayout) findViewById(R.id.bg_collect);

		iv_back_collect = (ImageView) findViewById(R.id.iv_back_collect);
		iv_back_collect.setOnClickListener(onClickListener);
		confirm_delete_collect = (LinearLayout) findViewById(R.id.ll_confirm_delete_collect);
		confirm_delete_collect.setOnClickListener(onClickListener);
		initSlidingMenu(savedInstanceState);
		initList();
		iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
		iv_top_shadow.bringToFront(); // 保证位于顶部
		ExitApplication.getInstance().addActivity(this);
	}

	private void initList() {
		// listView is assigned and its listeners attached even when there is no data, so the
		// static reference always matches this screen's view.
		listView = (ExpandableListView) findViewById(R.id.list_collect);
		list = CollectUtils.getCollect();
		// If getCollect returns null, no adapter is set and adapter stays null; the pause and back
		// paths check for that.
		if (list != null) {
			adapter = new CollectExListAdapter(CollectActivity.this, list);
			listView.setAdapter(adapter);
			listView.setGroupIndicator(null);
		}
		listView.setOnGroupExpandListener(onGroupExpandListener);
		listView.setOnGroupCollapseListener(onGroupCollapseListener);
		listView.setDivider(null);
	}

	// 初始化侧边栏
	private void initSlidingMenu(Bundle savedInstanceState) {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// The menu width comes from MainActivity.menuWidth, the same value DownloadActivity uses.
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
			if (v == iv_back_collect) {
				finish();
			} else if (v == confirm_delete_collect) {
				// choosed lines up with list positions. The loop walks from the last index down so
				// that a removal never shifts an entry not yet visited. For example, [true, false,
				// true] removes index 2 and then index 0; going upward would move the third item
				// to index 1 after the first removal.
				boolean[] choosed = collectDeleteExListAdapter.getChoosed();
				for (int i = choosed.length - 1; i >= 0; i--) {
					if (choosed[i]) {
						CollectUtils.deleteCollect(list.get(i).getId());
						// Each deleted id also starts its own DoCountThread with code 4.
						new DoCountThread(list.get(i).getId(), 4).start();
						list.remove(i);
					}
				}
				confirm_delete_collect.setVisibility(View.GONE);
				// Hides the confirm bar and restores the normal adapter, which ends delete mode.
				listView.setAdapter(adapter);
			}
		}
	};

	/**
	 * MENU and BACK are consumed by returning true; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) { // MENU 监听事件，弹出侧边栏
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				menu.showMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In delete mode, Back only cancels, restoring the normal adapter without deleting
			// anything.
			if (confirm_delete_collect.getVisibility() == View.VISIBLE) {
				confirm_delete_collect.setVisibility(View.GONE);
				listView.setAdapter(adapter);
			} else {
				if (adapter != null) {
					// Media started through the adapter is paused before the screen closes.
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
		// A fresh receiver is registered on each resume and unregistered in onPause, so delete
		// requests are handled only while this screen is in the foreground.
		receiver = new CollectListBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(CONST.DELETE_COLLECT_ACTION);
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
		if (listView == findViewById(R.id.list_collect)) {
			listView = null;
		}
		if (adapter != null) {
			// The adapter holds its own receiver, which is released only if an adapter was
			// created.
			adapter.unregisterReceiver();
		}
	}

	class CollectListBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// INDEX falls back to 0 when the broadcast carries no such extra.
			collectDeleteExListAdapter = new CollectDeleteExListAdapter(CollectActivity.this, list, intent.getIntExtra("INDEX", 0));
			listView.setAdapter(collectDeleteExListAdapter);
			confirm_delete_collect.setVisibility(View.VISIBLE);
		}
	}

	// 侧边栏点击转换
	private View.OnClickListener naviClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The collect entry leaves intent null because this screen is already showing. The
			// menu closes in every case.
			if (v == tv_home_navi) { // 相应按钮的点击事件弹出对应的 ACTIVITY
				intent = new Intent(CollectActivity.this, MainActivity.class);
			} else if (v == tv_download_navi) {
				intent = new Intent(CollectActivity.this, DownloadActivity.class);
			} else if (v == tv_record_navi) {
				intent = new Intent(CollectActivity.this, RecordActivity.class);
			} else if (v == tv_collect_navi) {
			} else if (v == tv_setting_navi) {

				intent = new Intent(CollectActivity.this, SettingActivity.class);

			} else if (v == tv_help_navi) {
				intent = new Intent(CollectActivity.this, HelpActivity.class);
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
			// Expanding one group collapses all the others, so at most one stays open. The
			// recorded index is set first, so the collapse callbacks fired below don't clear it.
			expandIndex = groupPosition;
			for (int i = 0; i < list.size(); i++) {
				if (groupPosition != i) {
					listView.collapseGroup(i);
				}
			}
			// removeMargin receives the position after the expanded group: expanding group 2
			// passes 3. The list is then refreshed.
			adapter.removeMargin(groupPosition + 1);
			adapter.notifyDataSetChanged();
		}
	};

	private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// For example, opening group 2 while group 0 is open collapses 0; the check sees 0 ≠ 2
			// and keeps expandIndex at 2.
			if (groupPosition == expandIndex) {
				expandIndex = -1;
			}
		}
	};

}
