/*
 * Shows a help screen whose text comes from a bundled asset file, with a left sliding navigation
 * drawer like the app's other screens. onCreate inflates the layout and wires the back icon. It
 * then builds the drawer through initSlidingMenu, loads and shows the text, and registers the
 * activity with ExitApplication. Drawer items start the matching activity, except the help item,
 * which only closes the drawer. The menu key toggles the drawer, and back finishes the screen.
 */
package com.melreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HelpActivity extends Activity {
	private RelativeLayout bg;
	private ImageView iv_back_help;
	private SlidingMenu menu;
	private TextView tv_home_navi, tv_download_navi, tv_record_navi,
			tv_collect_navi, tv_setting_navi, tv_help_navi;
	TextView tv_help;

	float downX = 0, downY = 0;
	boolean isMoving = false;
	/**
	 * Matches the clicked view by identity against the drawer TextViews set in initSlidingMenu.
	 * The help item leaves intent null, so no activity starts and an open drawer is simply closed.
	 */
	private OnClickListener naviClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v == tv_home_navi) {
				intent = new Intent(HelpActivity.this, MainActivity.class);
			} else if (v == tv_download_navi) {
				intent = new Intent(HelpActivity.this, DownloadActivity.class);
			} else if (v == tv_record_navi) {
				intent = new Intent(HelpActivity.this, RecordActivity.class);
			} else if (v == tv_collect_navi) {
				intent = new Intent(HelpActivity.this, CollectActivity.class);
			} else if (v == tv_setting_navi) {
				intent = new Intent(HelpActivity.this, SettingActivity.class);
			} else if (v == tv_help_navi) {
				if (menu.isMenuShowing())
					menu.showContent();
			}

			if (intent != null)
				HelpActivity.this.startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		bg = (RelativeLayout) findViewById(R.id.bg_help);
		iv_back_help = (ImageView) findViewById(R.id.iv_back_help);
		iv_back_help.setOnClickListener(onClickListener);
		// Must run before any key or drawer event, because onKeyDown and naviClickListener both
		// use menu without a null check.
		initSlidingMenu(savedInstanceState);
		String string = "";
		// Reads the asset as GBK text line by line. readLine drops line terminators, so the file's
		// own line breaks are lost and only the placeholder replaced below produces breaks. If
		// opening or reading fails, the stack trace is printed and whatever was read so far is
		// shown, possibly an empty string.
		try {
			InputStreamReader input = new InputStreamReader(getResources()
					.getAssets().open("text_help.txt"), "GBK");
			BufferedReader reader = new BufferedReader(input);
			String line = "";
			while ((line = reader.readLine()) != null)
				string += line;
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the help text marks line breaks with a placeholder
		string = string.replaceAll("###line###", "\n");
		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help.setText(string);
		ExitApplication.getInstance().addActivity(this);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		menu = new SlidingMenu(this);
		// The drawer opens from the left and can be dragged from anywhere on the screen. Its width
		// comes from MainActivity.menuWidth, so it matches the drawer on other screens.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindWidth(MainActivity.menuWidth);
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_navi);
		// These lookups work only after setMenu has inflated layout_navi, which holds the
		// navigation TextViews.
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
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity even while the drawer is open. Both keys return true to
		// consume the event, and every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				menu.showMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == iv_back_help)
				HelpActivity.this.finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent, matching the onResume call below, so
		// usage sessions are tracked.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
