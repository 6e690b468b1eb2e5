/*
 * Shows and edits the app's stored settings: three on/off toggles, a three-way text-size choice
 * and a cache-clear action, with a left sliding navigation menu. Each toggle and size label reads
 * from and writes to FileUtils. After any change, initSettings redraws the views from the stored
 * values, so the screen always follows what FileUtils holds. onCreate must find the views before
 * initSettings runs, and it builds the sliding menu before any key or navigation click can use it.
 */
package com.melreren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.util.SingleToast;
import com.melreren.util.file.FileUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
    private RelativeLayout bg;
    private ImageView iv_3g_setting;
    private ImageView iv_back_setting;
    private ImageView iv_play_setting;
    private ImageView iv_syn_setting;
    ImageView iv_top_shadow;
    /**
     * Navigation entries inside the sliding menu. They are looked up from the menu layout in
     * initSlidingMenu, not from the activity layout.
     */
    private TextView  tv_collect_navi, tv_download_navi, tv_help_navi,
            tv_home_navi, tv_record_navi, tv_setting_navi;
    private TextView clear_cache;
    private SlidingMenu menu;
    private TextView  tv_large,tv_little,tv_mid;

    /**
     * Chooses the target screen by comparing the clicked view with each navigation field. The
     * settings entry leaves intent null, so nothing starts. In every case an open menu is closed
     * afterwards, so the drawer does not stay over the content after a choice.
     */
    private View.OnClickListener naviClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            if (view == tv_home_navi) {
                intent = new Intent(SettingActivity.this, MainActivity.class);
            } else if (view == tv_download_navi) {
                intent = new Intent(SettingActivity.this, DownloadActivity.class);
            } else if (view == tv_record_navi) {
                intent = new Intent(SettingActivity.this, RecordActivity.class);
            } else if (view == tv_collect_navi) {
                intent = new Intent(SettingActivity.this, CollectActivity.class);
            } else if (view == tv_setting_navi) {

            } else if (view == tv_help_navi) {
                intent = new Intent(SettingActivity.this, HelpActivity.class);
            }
            if (intent != null) {
                SettingActivity.this.startActivity(intent);
            }
            if (menu.isMenuShowing()) {
                menu.showContent();
            }
        }
    };
    float downX = 0;
    float downY = 0;
    final String[] clears = {"确认删除","取消"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        bg = (RelativeLayout) findViewById(R.id.bg_setting);
        iv_back_setting = (ImageView) findViewById(R.id.iv_back_setting);
        iv_back_setting.setOnClickListener(onClickListener);

        initSlidingMenu(savedInstanceState);
        initSettings();
         iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
        // Raised after attachToActivity has moved the content under the sliding menu, so the
        // shadow image draws above the rest of the layout.
        iv_top_shadow.bringToFront();
        // Registers this activity with the ExitApplication singleton.
        ExitApplication.getInstance().addActivity(this);
    }
    /**
     * Repaints every control from storage. A stored value of 0 shows setting_true, and any other
     * value shows setting_false. Index 0 drives iv_syn_setting, 1 drives iv_3g_setting and 2
     * drives iv_play_setting.
     */
    private void initSettings() {
        int[] settingsInt = FileUtils.getSettings();
        if(settingsInt[0] == 0){
            iv_syn_setting.setBackgroundResource(R.drawable.setting_true);
        }else{
            iv_syn_setting.setBackgroundResource(R.drawable.setting_false);
        }
        if(settingsInt[1] == 0){
            iv_3g_setting.setBackgroundResource(R.drawable.setting_true);
        }else{
            iv_3g_setting.setBackgroundResource(R.drawable.setting_false);
        }
        if(settingsInt[2] == 0){
            iv_play_setting.setBackgroundResource(R.drawable.setting_true);
        }else{
            iv_play_setting.setBackgroundResource(R.drawable.setting_false);
        }
        // All three labels are reset first, so at most one ends up highlighted. If the stored size
        // matches none of the three constants, none is highlighted.
        tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
        tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
        tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
        int textSize = FileUtils.getTextSize();
        if(textSize==CONST.SMALL_SIZE){
            tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
        }else if(textSize==CONST.MID_SIZE){
            tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
        }else if(textSize==CONST.BIG_SIZE){
            tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
        }
    }

    /**
     * Assigns the fields and wires them to onClickListener, so it must run before initSettings
     * dereferences them.
     */
    private void initViews() {
        tv_little = (TextView) findViewById(R.id.little_scale_setting);
        tv_mid = (TextView) findViewById(R.id.mid_scale_setting);
        tv_large = (TextView) findViewById(R.id.large_scale_setting);

        tv_little.setOnClickListener(onClickListener);
        tv_mid.setOnClickListener(onClickListener);
        tv_large.setOnClickListener(onClickListener);

        iv_syn_setting= (ImageView) findViewById(R.id.iv_syn_setting);
        iv_3g_setting= (ImageView) findViewById(R.id.iv_3g_setting);
        iv_play_setting= (ImageView) findViewById(R.id.iv_play_setting);
        iv_syn_setting.setOnClickListener(onClickListener);
        iv_3g_setting.setOnClickListener(onClickListener);
        iv_play_setting.setOnClickListener(onClickListener);

        clear_cache = (TextView) findViewById(R.id.clear_cache);
        clear_cache.setOnClickListener(onClickListener);
    }
    /**
     * Builds a left, full-screen-swipe menu whose width comes from the static
     * MainActivity.menuWidth, then attaches it to this activity.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // MainActivity.menuWidth is read as-is at this point, so it must already hold the wanted
        // width when this activity is created.
        menu.setBehindWidth(MainActivity.menuWidth);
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

    /**
     * One handler for the back icon, cache clearing, the three size labels and the three toggles,
     * chosen by comparing the clicked view with each field.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_back_setting) {
                finish();
            }else if(view==clear_cache){
                new AlertDialog.Builder(SettingActivity.this)
                        .setMessage("您是否要删除全部缓存内容?")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        FileUtils.clearAllFile();
                                        SingleToast.showToast(SettingActivity.this,"确认删除");
                                        initSettings();
                                    }

                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                }).show();
            }else if(view==tv_little){

                // The old size is read before it is overwritten, because it decides which label to
                // un-highlight. Example: with MID stored, tapping the small label clears tv_mid,
                // highlights tv_little, then stores SMALL. If SMALL is already stored, no label
                // changes, since tv_little is already highlighted.
                int textSize = FileUtils.getTextSize();
                if(textSize == CONST.MID_SIZE){
                    tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }else if(textSize == CONST.BIG_SIZE){
                    tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }
                FileUtils.setTextSize(CONST.SMALL_SIZE);
            }else if(view==tv_mid){

                // Same pattern for the middle size: only the previously chosen label is reset,
                // then MID_SIZE is stored.
                int textSize = FileUtils.getTextSize();
                if(textSize == CONST.SMALL_SIZE){
                    tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }else if(textSize == CONST.BIG_SIZE){
                    tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }
                FileUtils.setTextSize(CONST.MID_SIZE);
            }else if(view==tv_large){

                // Same pattern for the large size: with SMALL stored, tv_little is cleared and
                // tv_large is highlighted before BIG_SIZE is stored.
                int textSize = FileUtils.getTextSize();
                if(textSize == CONST.SMALL_SIZE){
                    tv_little.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }else if(textSize == CONST.MID_SIZE){
                    tv_mid.setBackgroundResource(R.drawable.bg_tv_setting_textsize);
                    tv_large.setBackgroundResource(R.drawable.bg_tv_setting_textsize_choosed);
                }
                FileUtils.setTextSize(CONST.BIG_SIZE);
            }else if(view==iv_syn_setting){

                // Passes the toggle's index to changeSettings, then redraws every control from
                // storage rather than flipping the icon locally, so the icon always shows the
                // stored value.
                FileUtils.changeSettings(0);
                initSettings();
            }else if(view==iv_3g_setting){

                FileUtils.changeSettings(1);
                initSettings();
            }else if(view==iv_play_setting){

                FileUtils.changeSettings(2);
                initSettings();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles the menu and back keys itself and returns true, so the system does not act on them.
     * Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key toggles the drawer: it closes the drawer if it is showing and opens it
        // otherwise.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu.isMenuShowing()) {
                menu.showContent();
            } else {
                menu.showMenu();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always ends this activity, even while the drawer is open.
            this.finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return to this screen, so changes made elsewhere to the stored settings or
        // text size show up. Then it reports the resume to MobclickAgent.
        initSettings();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        initSettings();
        // Reports the pause to MobclickAgent, after the call to super.onPause.
        MobclickAgent.onPause(this);
    }
}
