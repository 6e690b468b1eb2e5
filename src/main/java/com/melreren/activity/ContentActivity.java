/*
 * Displays one article, passed as a serialized SourceEntity in the launching intent, as an
 * original-text WebView and a translation panel that scroll together, with narration, recording,
 * sharing, font, collect and download controls. Play, pause, seek and speed actions each start a
 * MediaThread with a CONST command, a start position in ms and the speed mode. The
 * ContentBroadcastReceiver is registered only between onResume and onPause. It reports progress
 * back and updates the bar, the time label and the highlighted paragraph. Click, touch and
 * receiver code share isPlaying, isPaused, isRecording, progress, paragraph and speedMode, and
 * PlayStateUtil's saved flag decides whether onResume restarts narration.
 */
package com.melreren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.data.ReadDataEntity;
import com.melreren.data.RecordItemEntity;
import com.melreren.data.SourceEntity;
import com.melreren.event.ReadEvent;
import com.melreren.thread.DoCountThread;
import com.melreren.thread.DownThread;
import com.melreren.thread.MediaThread;
import com.melreren.util.HtmlCreator;
import com.melreren.util.ImageService;
import com.melreren.util.IntroduceUtil;
import com.melreren.util.PlayStateUtil;
import com.melreren.util.PlayUtil;
import com.melreren.util.RecMicToMp3;
import com.melreren.util.ShareUtils;
import com.melreren.util.SingleToast;
import com.melreren.util.StringUtil;
import com.melreren.util.SystemInfoUtils;
import com.melreren.util.TimeTools;
import com.melreren.util.file.CollectUtils;
import com.melreren.util.file.DownloadUtils;
import com.melreren.util.file.FileUtils;
import com.melreren.util.file.HistoryUtils;
import com.melreren.util.file.RecordUtils;
import com.melreren.view.GradleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

@SuppressLint("HandlerLeak")
public class ContentActivity extends Activity {

    /**
     * Floating copy of the original/translation tab bar. handleStayTop shows it once either text
     * is scrolled past stay_tabY and hides it again when scrolled back above that offset.
     */
    TextView tv_stay_tab_original_content;
    TextView tv_stay_tab_translate_content;
    LinearLayout ll_content_translate;
    LinearLayout ll_stay_tab_content;
    /** 正文中包含大部分元素的布局。 */
    ScrollView sv_content_original, sv_content_translate;
    // 大标题和正文区
    TextView tv_content_original, tv_content_translate, tv_content_tittle_0, tv_content_tittle_1;
    ImageView iv_content_0, iv_content_1, iv_top_shadow;
    TextView btn_share_content_1, tv_recordcount;
    TextView tv_content_record_1;
    TextView tv_content_read_1;
    TextView tv_content_loop_1;
    ImageView record_play, record_start, record_return;
    TextView tv_progress_content_1;

    TextView tv_translate_content;

    WebView webView;
    View layout_content_translate, layout_content_original;

    Dialog dialog;
    View dialogView;
    TextView btn_dialog;
    LayoutInflater inflater;
    ProgressBar progressbar;

    private TextView change_speed;
    private LinearLayout shareLayout;
    private ImageView friendImg, wxImg, sinaImg;
    ImageView btn_back;
    private ShareUtils shareUtil;
    RelativeLayout rl_content_top;
    ImageView btn_bigsize_content;
    ImageView btn_midsize_content;
    ImageView btn_smallsize_content;
    ImageView btn_collect_content;
    ImageView btn_download_content;

    /** 屏幕属性对象，获取当前屏幕尺寸 */
    DisplayMetrics displayMetrics;

    /**
     * Article being shown. Playback, recording, sharing, collecting and downloading all read its
     * id, voice URIs, duration and per-paragraph start times (getProgresses) from here.
     */
    SourceEntity sourceEntity;
    /**
     * Holds the reading bar and the recording bar. The record tab shows the next child and
     * record_return shows the previous one.
     */
    ViewFlipper bottomFlipper;

    Animation anim_recordbar_in;

    /**
     * Static, so the path of the most recent recording outlives this activity instance.
     * record_play uses it when set and otherwise falls back to RecordUtils.getLastRecord.
     */
    private static String recordFileName = null;

    /**
     * Touch origin for swipe detection in onTouchListener. isMoving marks that an origin has been
     * captured for the current gesture.
     */
    float downX = 0, downY = 0;
    boolean isMoving = false;

    final String[] settings = {"字体大小", "收藏文章", "下载文章"};

    /**
     * stay_tabY is the scroll offset at which the sticky tab appears; handleStayTop computes it
     * once and keeps it while nonzero. isTabTop remembers whether the sticky tab is shown, so its
     * visibility changes only when that offset is crossed.
     */
    int stay_titleY = 0, stay_tabY = 0;
    boolean isTitleTop = false, isTabTop = false;
    /**
     * Set only when a non-empty bitmap arrives. While it is false, tapping either header image
     * starts another load.
     */
    private boolean isImageLoaded = false;

    /**
     * Index of the paragraph being read. A paragraph tap and the progress receiver set it, and
     * completion resets it to 0. pressPlay starts from this paragraph's time when it is not
     * resuming.
     */
    private int paragraph = 0;
    /**
     * Both false means stopped, so the next play starts from the paragraph's start time. isPaused
     * true means the next play resumes from progress.
     */
    boolean isPlaying = false, isPaused = false;
    /**
     * Last playback position in ms reported by the receiver, in the time base of the current speed
     * track. Pause, resume and speed switching all pass it on.
     */
    private int progress = 0;

    /**
     * Length in ms of the last recording. stopRecording measures it, and it becomes the progress
     * bar maximum when that recording is played.
     */
    int recordDuration = 0;
    boolean isRecording = false, isPlayingRecord = false;
    private RecMicToMp3 micToMp3;
    private long recordStartTime = 0;

    private BroadcastReceiver receiver = null;// 与service传递消息的receiver
    private BroadcastReceiver downloadReceiver = null;// 下载的receiver
    /**
     * Static, so once the mobile-data confirmation has been shown in this process, later state-1
     * play requests in any instance go straight to playback.
     */
    private static boolean isDownloadAlerted = false;
    private boolean shareShow = false;
    private int speedMode = 0; // 0：正常播放 1：高速播放 2：低速播放
    /**
     * Set only by a speed button press. The mode broadcast shows its speed toast only while this
     * is set. pressPlay, pressJsToPlay and startPlayingRecord clear it.
     */
    private boolean isSpeedChanged = false;
    /**
     * Time recording last stopped. record_start presses within 1100 ms of it are refused.
     */
    private long lastStopTime = 0;
    private int totalParagraph;

    /**
     * Persisted counter and flags for the rating prompt, stored as JSON through IntroduceUtil.
     */
    private ReadDataEntity dataEntity;
    private GradleDialog gradleDialog;

    /**
     * Runs on the main thread and receives the bitmap from imgRunnable, so the image views are
     * touched only on the UI thread. A null bitmap clears both views and leaves isImageLoaded
     * false.
     */
    Handler imgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            iv_content_0.setImageBitmap(bitmap);
            iv_content_1.setImageBitmap(bitmap);
            if (bitmap != null && bitmap.getByteCount() > 0) {
                isImageLoaded = true;
            }
        }
    };

    /**
     * Loads the header image off the main thread. It uses the saved copy when the article is
     * downloaded and a network fetch otherwise. The result is scaled to the screen width with a
     * 16:9 height, e.g. 1080 px wide gives 1080 * 9 / 16 = 607 px. It reads displayMetrics, which
     * onCreate fills before initViews starts this runnable.
     */
    Runnable imgRunnable = new Runnable() {

        @Override
        public void run() {
            Bitmap bitmap = null;
            String url = sourceEntity.getImgUrl();
            // With a missing or empty URL nothing is sent, so the image views are left unchanged.
            if (url != null && !url.equals("")) {
                if (DownloadUtils.isDownloaded(sourceEntity.getId())) {
                    bitmap = DownloadUtils.getDownloadedBitmap(sourceEntity.getId());
                    bitmap = ImageService.zoomImg(bitmap, displayMetrics.widthPixels, displayMetrics.widthPixels * 9 / 16);
                } else {
                    try {
                        bitmap = ImageService.getImage(ImageService.getTitle(url));
                        bitmap = ImageService.zoomImg(bitmap, displayMetrics.widthPixels, displayMetrics.widthPixels * 9 / 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The message is sent even when loading failed and bitmap is null. That clears
                // both views and leaves a tap on the image able to retry.
                imgHandler.sendMessage(imgHandler.obtainMessage(0, bitmap));
            }
        }
    };

    /**
     * Order matters here. sourceEntity must be read before initViews, which reads its title,
     * duration and translation. displayMetrics must be filled before initViews starts the image
     * thread. initDialog must run before the page loads, because onPageFinished calls setTextSize,
     * which changes the dialog's size buttons. initBottom must precede launchAnimation, which
     * animates bottomFlipper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        sourceEntity = (SourceEntity) getIntent().getSerializableExtra("sourceEntity");
        totalParagraph = sourceEntity.getProgresses().size();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        initViews();
        initDialog();
        initWebView();
        initBottom();
        initRecordBarAnim();
        launchAnimation();

        // Marks the article as read in history and posts a ReadEvent carrying true and this id on
        // the default EventBus.
        HistoryUtils.read(sourceEntity.getId());
        EventBus.getDefault().post(new ReadEvent(true, sourceEntity.getId()));

        ExitApplication.getInstance().addActivity(this);
        shareUtil = new ShareUtils(this);
        initData();
    }

    /**
     * Counts article openings for the rating prompt. It loads the saved ReadDataEntity, or a new
     * one when nothing is stored, increments times and saves it back. It then builds the dialog
     * and lets isGrade decide whether to show it.
     */
    private void initData() {
        String ds = IntroduceUtil.getData(this);
        if (ds == null || ds.equals("")) {
            dataEntity = new ReadDataEntity();
        } else {
            dataEntity = new Gson().fromJson(ds, ReadDataEntity.class);
        }
        dataEntity.setTimes(dataEntity.getTimes() + 1);
        IntroduceUtil.saveData(ContentActivity.this, new Gson().toJson(dataEntity));

        gradleDialog = new GradleDialog(this, R.style.classifydialog);
        gradleDialog.setClickWhatListener(new GradleDialog.ClickWhatListener() {
            @Override
            public void onClick(int position) {
                // Each choice is saved right after it changes dataEntity. Position 0 opens the
                // store page for this package through a chooser and sets the grade flag, which
                // stops all later prompts. Position 1 restarts the count from zero. Position 2
                // sets the show flag and restarts the count, which raises the threshold in
                // isGrade.
                if (position == 0) { // 点了评分
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "评分"));
                    dataEntity.setGrade(true);
                } else if (position == 1) {
                    dataEntity.setTimes(0);
                } else if (position == 2) {
                    dataEntity.setShow(true);
                    dataEntity.setTimes(0);
                }
                IntroduceUtil.saveData(ContentActivity.this, new Gson().toJson(dataEntity));
            }
        });
        isGrade(dataEntity.getTimes());
    }

    /**
     * Shows the prompt unless the grade flag is already set. The threshold is more than 4 openings
     * normally, and more than 99 once the show flag is set. E.g. with neither flag, the fifth
     * opening makes times 5 and the dialog appears; after choice 1 resets times to 0, it appears
     * again five openings later.
     */
    private void isGrade(int times) {
        if (dataEntity.isGrade()) {
            return;
        }
        if (dataEntity.isShow()) {
            if (dataEntity.getTimes() > 99)
                gradleDialog.show();
        } else {
            if (dataEntity.getTimes() > 4)
                gradleDialog.show();
        }
    }

    /**
     * Loads the slide-in animation for the record bar. While it runs, the return and play buttons
     * are hidden. When it ends they reappear and recording starts, so opening the record bar
     * begins a recording.
     */
    private void initRecordBarAnim() {
        anim_recordbar_in = AnimationUtils.loadAnimation(this, R.anim.recordbar_in);
        anim_recordbar_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                record_return.setVisibility(View.INVISIBLE);
                record_play.setVisibility(View.INVISIBLE);
                record_start.setBackgroundResource(R.drawable.record);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                record_start.setBackgroundResource(R.drawable.record_on);
                record_return.setVisibility(View.VISIBLE);
                record_play.setVisibility(View.VISIBLE);
                // isRecording is cleared just before the test, so the start branch is taken and
                // startRecording runs its body.
                isRecording = false;
                if (!isRecording) {
                    startRecording();
                    record_start.setBackgroundResource(R.drawable.record_on);
                    isRecording = true;
                } else {
                    stopRecording();
                    record_start.setBackgroundResource(R.drawable.record_off);
                    isRecording = false;
                }
            }
        });
    }

    /**
     * Entry animation. It brings the original layout to the front and slides the original scroll
     * view down from one screen height above over 1 s. The bottom bar and the progress bar slide
     * up from one screen height below over 1.2 s, and one animation object drives both, so they
     * move together.
     */
    private void launchAnimation() {
        layout_content_original.bringToFront();
        TranslateAnimation animationPage = new TranslateAnimation(0, 0, -getWindowManager().getDefaultDisplay().getHeight(), 0);
        animationPage.setDuration(1000);
        sv_content_original.startAnimation(animationPage);

        TranslateAnimation animationBottom = new TranslateAnimation(0, 0, getWindowManager().getDefaultDisplay().getHeight(), 0);
        animationBottom.setDuration(1200);
        animationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        bottomFlipper.startAnimation(animationBottom);
        progressbar.startAnimation(animationBottom);
    }

    /**
     * Finds the bottom bar controls and sends all their clicks to onClickListener. It places the
     * record-count badge at fixed coordinates; stopRecording later moves it relative to the screen
     * size.
     */
    private void initBottom() {
        bottomFlipper = (ViewFlipper) findViewById(R.id.bottom_flipper);
        tv_content_record_1 = (TextView) findViewById(R.id.tv_content_record_1);
        tv_content_read_1 = (TextView) findViewById(R.id.tv_content_read_1);
        tv_progress_content_1 = (TextView) findViewById(R.id.tv_progress_content_1);
        btn_share_content_1 = (TextView) findViewById(R.id.btn_share_content_1);
        record_play = (ImageView) findViewById(R.id.record_play);
        record_start = (ImageView) findViewById(R.id.record_start);
        record_return = (ImageView) findViewById(R.id.record_return);
        tv_content_record_1.setOnClickListener(onClickListener);
        tv_content_read_1.setOnClickListener(onClickListener);
        btn_share_content_1.setOnClickListener(onClickListener);
        record_play.setOnClickListener(onClickListener);
        record_start.setOnClickListener(onClickListener);
        record_return.setOnClickListener(onClickListener);

        tv_recordcount = (TextView) findViewById(R.id.tv_recordcount);
        change_speed = (TextView) findViewById(R.id.tv_progress_speed);
        change_speed.setOnClickListener(onClickListener);

        tv_recordcount.setX(666);
        tv_recordcount.setY(1110);
    }

    /**
     * Sets up the WebView that renders the original text. JavaScript is enabled so the page can
     * call back through the object exposed as "android", and so the activity can run callJSSize
     * and callJSColor in the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidBridge(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("LocalBrowser", "onJsAlert" + "(" + view + "," + url + "," + message + "," + result + ")");
                // Alerts are logged and confirmed at once. Returning true means the WebView shows
                // no alert dialog of its own.
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page has finished loading, the saved font size is applied. Paragraph 0
                // is coloured when getSettings()[0] is 0.
                setTextSize(FileUtils.getTextSize());
                if (FileUtils.getSettings()[0] == 0) {
                    webView.loadUrl("javascript:callJSColor(0)");
                }
                super.onPageFinished(view, url);
            }
        });
        // HtmlCreator builds the HTML from the article text, and it is loaded with no base URL.
        webView.loadDataWithBaseURL(null, HtmlCreator.getHtml(sourceEntity.getText(), this), "text/html", "utf-8", null);
    }

    /**
     * Wires the header, tab, text and share views to onClickListener and both scroll views to
     * onTouchListener. It sets the progress bar maximum to the article duration and fills the
     * titles and the translation. It then starts the header image load on a new thread.
     */
    private void initViews() {
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        friendImg = (ImageView) findViewById(R.id.img_pengyouquan);
        wxImg = (ImageView) findViewById(R.id.img_weixin);
        sinaImg = (ImageView) findViewById(R.id.img_sina);
        sinaImg.setOnClickListener(onClickListener);
        wxImg.setOnClickListener(onClickListener);
        friendImg.setOnClickListener(onClickListener);
        btn_back = (ImageView) findViewById(R.id.iv_back_content);
        btn_back.setOnClickListener(onClickListener);
        btn_dialog = (TextView) findViewById(R.id.tv_content_set);
        btn_dialog.setOnClickListener(onClickListener);

        sv_content_original = (ScrollView) findViewById(R.id.sv_content_original);
        sv_content_translate = (ScrollView) findViewById(R.id.sv_content_translate);
        sv_content_original.setOnTouchListener(onTouchListener);
        sv_content_translate.setOnTouchListener(onTouchListener);
        ll_stay_tab_content = (LinearLayout) findViewById(R.id.ll_stay_tab_content);
        ll_content_translate = (LinearLayout) findViewById(R.id.ll_content_translate);
        tv_stay_tab_original_content = (TextView) findViewById(R.id.tv_stay_tab_original_content);
        tv_stay_tab_original_content.setOnClickListener(onClickListener);
        tv_stay_tab_translate_content = (TextView) findViewById(R.id.tv_stay_tab_translate_content);
        tv_stay_tab_translate_content.setOnClickListener(onClickListener);
        tv_content_original = (TextView) findViewById(R.id.tv_content_original_1);
        tv_content_translate = (TextView) findViewById(R.id.tv_content_translate_0);
        tv_content_original.setOnClickListener(onClickListener);
        tv_content_translate.setOnClickListener(onClickListener);

        progressbar = (ProgressBar) findViewById(R.id.progress_content);
        progressbar.setMax(sourceEntity.getDuration());
        rl_content_top = (RelativeLayout) findViewById(R.id.rl_content_top);
        iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
        iv_top_shadow.bringToFront();

        layout_content_translate = findViewById(R.id.layout_content_translate);
        layout_content_original = findViewById(R.id.layout_content_original);
        tv_content_tittle_0 = (TextView) findViewById(R.id.tv_content_tittle_0);
        tv_content_tittle_0.setText(StringUtil.reQuote(sourceEntity.getTitle()));
        tv_content_tittle_1 = (TextView) findViewById(R.id.tv_content_tittle_1);
        tv_content_tittle_1.setText(StringUtil.reQuote(sourceEntity.getTitle()));
        // tv_content_tittle_1 shows the subtitle when one is present and not blank, and the title
        // otherwise. Either way it overwrites the value set just above.
        if (sourceEntity.getSubtitle() != null && !sourceEntity.getSubtitle().trim().equals("")) {
            tv_content_tittle_1.setText(StringUtil.reQuote(sourceEntity.getSubtitle()));
        } else {
            tv_content_tittle_1.setText(StringUtil.reQuote(sourceEntity.getTitle()));
        }
        iv_content_0 = (ImageView) findViewById(R.id.iv_content_0);
        iv_content_1 = (ImageView) findViewById(R.id.iv_content_1);
        iv_content_0.setOnClickListener(onClickListener);
        iv_content_1.setOnClickListener(onClickListener);
        new Thread(imgRunnable).start();

        tv_translate_content = (TextView) findViewById(R.id.tv_translate_content);
        // Two full-width spaces are added in front as a first-line indent for the translation.
        String content = "　　" + sourceEntity.getTrancontent();
        tv_translate_content.setText(StringUtil.reQuote(content));
    }

    /**
     * Builds the settings dialog once from its layout. Its size, collect and download buttons all
     * go to dialogClickListener, and setTextSize later changes these same button views.
     */
    private void initDialog() {
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.layout_dialogue_content, null);
        btn_bigsize_content = (ImageView) dialogView.findViewById(R.id.btn_bigsize_content);
        btn_bigsize_content.setOnClickListener(dialogClickListener);
        btn_midsize_content = (ImageView) dialogView.findViewById(R.id.btn_midsize_content);
        btn_midsize_content.setOnClickListener(dialogClickListener);
        btn_smallsize_content = (ImageView) dialogView.findViewById(R.id.btn_smallsize_content);
        btn_smallsize_content.setOnClickListener(dialogClickListener);
        btn_collect_content = (ImageView) dialogView.findViewById(R.id.btn_collect_content);
        btn_collect_content.setOnClickListener(dialogClickListener);
        btn_download_content = (ImageView) dialogView.findViewById(R.id.btn_download_content);
        btn_download_content.setOnClickListener(dialogClickListener);
        dialog = new Dialog(this, R.style.classifydialog);
        dialog.setContentView(dialogView);
    }

    /**
     * Its methods are callable from page JavaScript as android.<name>. WebView calls them on a
     * background thread, not the UI thread.
     */
    private class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final int pressedParagraph) {
            Log.e("TAG", pressedParagraph + ">>>>>sourceEntity.getProgresses().get(pressedParagraph).getTime()" + sourceEntity.getProgresses()
                    + sourceEntity.getProgresses().get(pressedParagraph).getTime());
            Log.e("TAG", ">>>>>sourceEntity.getDuration()" + sourceEntity.getDuration());
            if (sourceEntity.getProgresses().get(pressedParagraph).getTime() <= sourceEntity.getDuration()) {
                int state = SystemInfoUtils.checkNetworkInfo(ContentActivity.this);
                if (state == 0) {
                    SingleToast.showToast(ContentActivity.this, "请检查网络链接");
                } else if (state == 1 && !isDownloadAlerted) {
                    if (FileUtils.getSettings()[1] == 0) {
                        new AlertDialog.Builder(ContentActivity.this).setMessage("即将使用3G下载，继续?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pressJsToPlay(pressedParagraph);
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        isDownloadAlerted = true;
                    }
                } else {
                    pressJsToPlay(pressedParagraph);
                }
            } else {
                SingleToast.showToast(ContentActivity.this, "服务器数据错误");
            }
        }
    }

    /**
     * Seeks narration to the start of a paragraph. Start times are stored in normal-speed ms, so
     * each is scaled into the current track: unchanged in mode 0, times 4/5 in fast mode 1, times
     * 5/4 in slow mode 2. E.g. a paragraph starting at 10000 ms starts the fast track at 8000 ms
     * and the slow track at 12500 ms.
     */
    private void pressJsToPlay(final int pressedParagraph) {
        // Posted to the main-thread handler because callAndroid may run on a WebView background
        // thread, and loadUrl and view changes must run on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.getSettings()[0] == 0) {
                    webView.loadUrl("javascript:callJSColor(" + pressedParagraph + ")");
                }
                paragraph = pressedParagraph;
                tv_content_read_1.setBackgroundResource(R.drawable.pause);
                int p = 0;
                if (speedMode == 0) {
                    p = sourceEntity.getProgresses().get(pressedParagraph).getTime();
                } else if (speedMode == 1) {
                    p = sourceEntity.getProgresses().get(pressedParagraph).getTime() * 4 / 5;
                } else if (speedMode == 2) {
                    p = sourceEntity.getProgresses().get(pressedParagraph).getTime() * 5 / 4;
                }
                // isSpeedChanged is cleared so the next mode broadcast shows no speed-change toast
                // for this seek.
                isSpeedChanged = false;
                new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), p, ContentActivity.this, speedMode).start();
                PlayStateUtil.savePlayState(ContentActivity.this, true);
                isPlaying = true;
                isPaused = false;
            }
        });
    }

    /**
     * Toggles narration. When stopped it starts from the current paragraph's start time, when
     * paused it resumes from progress, and when playing it pauses at progress. Each branch saves
     * the play state through PlayStateUtil, which onResume reads, and swaps the read button
     * between its play and pause images.
     */
    private void pressPlay() { // 点击播放键事件
        if (!isPlaying) { // 未在播放
            isSpeedChanged = false;
            if (!isPaused) { // 未暂停过，从当前段落开始
                new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), sourceEntity.getProgresses().get(paragraph).getTime(),
                        this, speedMode).start();
            } else {
                new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, this, speedMode).start();
            }
            PlayStateUtil.savePlayState(ContentActivity.this, true);
            tv_content_read_1.setBackgroundResource(R.drawable.pause);
            isPlaying = true;
            isPaused = false;
        } else { // 正在播放，暂停之
            new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, this, speedMode).start();
            PlayStateUtil.savePlayState(ContentActivity.this, false);
            tv_content_read_1.setBackgroundResource(R.drawable.play);
            isPlaying = false;
            isPaused = true;
        }
    }

    /**
     * Shows or hides the sticky tab bar and keeps both texts at the same scroll offset by copying
     * the offset of the view that scrolled to the other. It runs on every touch and on each
     * polling step after a touch ends.
     */
    private void handleStayTop(View view) {
        if (stay_tabY == 0) {
            // The offset comes from measured heights, so it is computed on the first call and then
            // cached. E.g. a 120 px title, a 600 px image and a 100 px tab row give 120 + 600 -
            // 100 + 22 = 642 px of scroll before the sticky bar shows.
            stay_tabY = tv_content_tittle_0.getMeasuredHeight() + iv_content_0.getMeasuredHeight() - ll_content_translate.getMeasuredHeight() + 22;
        }
        if (view.getId() == R.id.sv_content_original) { // 如果是原文
            if (stay_tabY != 0 && sv_content_original.getScrollY() >= stay_tabY && !isTabTop) {
                ll_stay_tab_content.setVisibility(View.VISIBLE);
                ll_stay_tab_content.bringToFront();
                isTabTop = true;
            } else if (stay_tabY != 0 && sv_content_original.getScrollY() < stay_tabY && isTabTop) {
                ll_stay_tab_content.setVisibility(View.GONE);
                isTabTop = false;
            }
            // Mirroring the offset keeps the hidden panel aligned, so switching tabs lands at the
            // same place.
            sv_content_translate.scrollTo(0, sv_content_original.getScrollY());
        } else {
            if (stay_tabY != 0 && sv_content_translate.getScrollY() >= stay_tabY && !isTabTop) {
                ll_stay_tab_content.setVisibility(View.VISIBLE);
                ll_stay_tab_content.bringToFront();
                isTabTop = true;
            } else if (stay_tabY != 0 && sv_content_translate.getScrollY() < stay_tabY && isTabTop) {
                ll_stay_tab_content.setVisibility(View.GONE);
                isTabTop = false;
            }
            sv_content_original.scrollTo(0, sv_content_translate.getScrollY());
        }
    }

    /**
     * Does nothing while already recording. Otherwise it prepares a new record file for this
     * article and keeps its path in recordFileName. It then starts the recorder, notes the start
     * time for the duration and sends message 1 to start the flashing record button.
     */
    private void startRecording() {// 录音
        if (!isRecording) {
            recordFileName = RecordUtils.prepareRecordFile(sourceEntity);
            micToMp3 = new RecMicToMp3(recordFileName, 8000);
            // isRecording must be true before the flicker message is handled. Otherwise the
            // handler would neither flash nor reschedule.
            isRecording = true;
            micToMp3.start();
            recordStartTime = System.currentTimeMillis();
            recordFlickerHandler.sendMessage(recordFlickerHandler.obtainMessage(1));
        }
    }

    /**
     * Finishes the current recording, if any. The elapsed ms become recordDuration and are
     * registered with RecordUtils before the recorder stops. micToMp3 is then cleared, so a second
     * call adds no second record. The count badge is refreshed and shown on every call, even when
     * nothing was recording.
     */
    private void stopRecording() {
        if (micToMp3 != null) {
            recordDuration = (int) (System.currentTimeMillis() - recordStartTime);
            RecordUtils.addRecord(sourceEntity, recordDuration);
            micToMp3.stop();
            micToMp3 = null;
        }
        tv_recordcount.setText(StringUtil.reQuote(RecordUtils.getRecordCount(sourceEntity.getId()) + ""));
        tv_recordcount.setVisibility(View.VISIBLE);
        // The badge is placed relative to the screen, 170 px above the bottom and 54 px left of
        // the right edge, e.g. at (1026, 1750) on a 1080 x 1920 screen.
        tv_recordcount.setY((displayMetrics.heightPixels - 170));
        tv_recordcount.setX(displayMetrics.widthPixels - 54);
    }

    /**
     * Plays a recording from its start. The progress bar maximum becomes the recording length when
     * that length is nonzero. The article argument -1 marks record playback. The progress receiver
     * checks ARTICLE == -1 to skip text colouring and to reset record_play on completion.
     */
    private void startPlayingRecord(String recordUri, int duration) {
        if (recordUri != null) {
            if (duration != 0) {
                progressbar.setMax(duration);
            }
            isSpeedChanged = false;
            PlayStateUtil.savePlayState(ContentActivity.this, true);
            new MediaThread(CONST.PLAY_MEDIA, "content", -1, recordUri, 0, this, 0).start();
        }
    }

    /**
     * Pauses record playback at the current progress and saves a stopped play state.
     */
    private void pausePlayingRecord(String recordUri) {
        PlayStateUtil.savePlayState(ContentActivity.this, false);
        new MediaThread(CONST.PAUSE_MEDIA, "content", -1, recordUri, progress, this, 0).start();
    }

    /**
     * Main-thread handler. pressJsToPlay and the failure branch of the progress receiver post
     * their UI work through it.
     */
    private final Handler handler = new Handler();

    /**
     * One dispatcher for every tappable view outside the settings dialog. It picks the action by
     * comparing the view with the stored fields, and a view that matches none does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("onclick", v.toString());
            // Each share target calls shareType with its type code and hides the share panel.
            if (friendImg == v) {
                shareUtil.shareType(0, ShareUtils.getShareTitle(sourceEntity), ShareUtils.getShareContent(sourceEntity));
                shareShow = false;
                shareLayout.setVisibility(View.GONE);
            } else if (wxImg == v) {
                shareUtil.shareType(1, ShareUtils.getShareTitle(sourceEntity), ShareUtils.getShareContent(sourceEntity));
                shareShow = false;
                shareLayout.setVisibility(View.GONE);
            } else if (sinaImg == v) {
                shareUtil.shareType(3, ShareUtils.getShareTitle(sourceEntity), ShareUtils.getShareContent(sourceEntity));
                shareShow = false;
                shareLayout.setVisibility(View.GONE);
            } else if (v == btn_back) {
                finish();
                PlayStateUtil.savePlayState(ContentActivity.this, false);
                new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
            } else if (v == btn_dialog) {
                dialog.show();
            } else if (v == tv_content_original || v == tv_stay_tab_original_content) {
                int scrollY = sv_content_translate.getScrollY();
                tv_stay_tab_original_content.setBackgroundResource(R.drawable.translate_de_on);
                tv_stay_tab_translate_content.setBackgroundResource(R.drawable.translate_chn_off);
                layout_content_translate.setVisibility(View.INVISIBLE);
                layout_content_original.setVisibility(View.VISIBLE);
                layout_content_original.bringToFront();
                sv_content_original.scrollTo(0, scrollY);
            } else if (v == tv_content_translate || v == tv_stay_tab_translate_content) {
                // The translation column's title gets the original title's measured height. Both
                // columns then have the same header height, so a shared scroll offset points to
                // the same content.
                tv_content_tittle_1.setHeight(tv_content_tittle_0.getMeasuredHeight());
                tv_stay_tab_original_content.setBackgroundResource(R.drawable.translate_de_off);
                tv_stay_tab_translate_content.setBackgroundResource(R.drawable.translate_chn_on);
                layout_content_original.setVisibility(View.INVISIBLE);
                layout_content_translate.setVisibility(View.VISIBLE);
                layout_content_translate.bringToFront();
                sv_content_translate.scrollTo(0, sv_content_original.getScrollY());
            } else if (v == iv_content_0 || v == iv_content_1) {
                if (!isImageLoaded) {
                    new Thread(imgRunnable).start();
                }
            } else if (v == tv_content_record_1) {// 切换到录音栏
                // Narration is paused, and marked paused so a later play resumes from progress,
                // before the record bar slides in. The end of the slide-in animation starts
                // recording.
                if (isPlaying) { // 如果在播放中，暂停之
                    PlayStateUtil.savePlayState(ContentActivity.this, false);
                    new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                    tv_content_read_1.setBackgroundResource(R.drawable.play);
                    isPlaying = false;
                    isPaused = true;
                }
                // The bar is set back to zero because it is reused for record playback progress.
                progressbar.setProgress(0);
                bottomFlipper.setInAnimation(anim_recordbar_in);
                bottomFlipper.showNext();
            } else if (v == tv_content_read_1) {
                int state = SystemInfoUtils.checkNetworkInfo(ContentActivity.this);
                if (state == 0) {
                    SingleToast.showToast(ContentActivity.this, "请检查网络链接");
                } else if (state == 1 && !isDownloadAlerted) {
                    if (FileUtils.getSettings()[1] == 0) {
                        new AlertDialog.Builder(ContentActivity.this).setMessage("即将使用3G下载，继续?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pressPlay();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        isDownloadAlerted = true;
                    }
                } else {
                    pressPlay();
                }
            } else if (v == btn_share_content_1) {
                shareUtil.showShare(ShareUtils.getShareTitle(sourceEntity), ShareUtils.getShareContent(sourceEntity), ShareUtils.getShareHomeUrl(sourceEntity));
            } else if (v == record_return) {// 结束录音返回播放栏
                // Leaving the record bar pauses narration and any record playback and finishes a
                // running recording. It then flips back without animation and restores the bar
                // maximum to the article duration, which startPlayingRecord may have replaced.
                if (isPlaying) {
                    new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                    PlayStateUtil.savePlayState(ContentActivity.this, false);
                    tv_content_read_1.setBackgroundResource(R.drawable.play);
                    isPlaying = false;
                    isPaused = true;
                }
                if (isPlayingRecord) {
                    pausePlayingRecord(recordFileName);
                    record_play.setBackgroundResource(R.drawable.record_play);
                    isPlayingRecord = false;
                    tv_content_read_1.setBackgroundResource(R.drawable.play);
                }
                stopRecording();
                isRecording = false;
                tv_content_read_1.setBackgroundResource(R.drawable.play);
                bottomFlipper.setInAnimation(null);
                tv_recordcount.setVisibility(View.INVISIBLE);
                bottomFlipper.showPrevious();

                progressbar.setMax(sourceEntity.getDuration());
            } else if (v == record_start) {
                // Presses within 1100 ms of the last stop are refused with a toast. This keeps a
                // quick double tap from starting a new recording right after one ended.
                if (System.currentTimeMillis() - lastStopTime <= 1100) {
                    SingleToast.showToast(ContentActivity.this, "操作过快！");
                    return;
                }
                if (!isRecording) {
                    startRecording();
                    record_start.setBackgroundResource(R.drawable.record_on);
                    isRecording = true;
                } else {
                    lastStopTime = System.currentTimeMillis();
                    stopRecording();
                    record_start.setBackgroundResource(R.drawable.record_off);
                    isRecording = false;
                    tv_recordcount.setText(StringUtil.reQuote(RecordUtils.getRecordCount(sourceEntity.getId()) + ""));
                }
            } else if (v == record_play) {
                // Plays the file in recordFileName when it holds a path. Otherwise the last saved
                // record for this article supplies both the URI and the duration. A running
                // recording is stopped first, so recordDuration holds its length before playback
                // starts.
                if (recordFileName != null) {
                    if (!isPlayingRecord) { // 开始播放
                        if (isRecording) {
                            stopRecording();
                            record_start.setBackgroundResource(R.drawable.record_off);
                            isRecording = false;
                            tv_recordcount.setText(StringUtil.reQuote(RecordUtils.getRecordCount(sourceEntity.getId()) + ""));
                        }
                        startPlayingRecord(recordFileName, recordDuration);
                        record_play.setBackgroundResource(R.drawable.record_pause);
                        isPlayingRecord = true;
                    } else { // 暂停播放
                        pausePlayingRecord(recordFileName);
                        record_play.setBackgroundResource(R.drawable.record_play);
                        isPlayingRecord = false;
                    }
                } else {
                    RecordItemEntity recordItemEntity = RecordUtils.getLastRecord(sourceEntity.getId());
                    if (!isPlayingRecord) { // 开始播放
                        if (isRecording) {
                            stopRecording();
                            record_start.setBackgroundResource(R.drawable.record_off);
                            isRecording = false;
                            tv_recordcount.setText(StringUtil.reQuote(RecordUtils.getRecordCount(sourceEntity.getId()) + ""));
                        }
                        startPlayingRecord(recordItemEntity.getVoiceUri(), recordItemEntity.getDuration());
                        record_play.setBackgroundResource(R.drawable.record_pause);
                        isPlayingRecord = true;
                    } else { // 暂停播放
                        pausePlayingRecord(recordItemEntity.getVoiceUri());
                        record_play.setBackgroundResource(R.drawable.record_play);
                        isPlayingRecord = false;
                    }
                }
            } else if (change_speed == v) {
                if (PlayUtil.isHaveChangeSpeed(sourceEntity.getPubDate())) {
                    if (speedMode == 0) { // 当前是正常播放
                        if (sourceEntity.isFast()) {
                            // STOP_MEDIA stops the current track first, using the URI for the old
                            // speed, and only then is speedMode changed and the new track started.
                            new MediaThread(CONST.STOP_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode)
                                    .start();
                            speedMode = 1;
                            change_speed.setText("切换中");
                            isSpeedChanged = true;
                            // Normal to fast scales the position by 0.8, e.g. 10000 ms becomes
                            // 8000 ms. The bar maximum shrinks by the same factor.
                            new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), (int) (progress * 0.8), ContentActivity.this,
                                    speedMode).start();
                            progressbar.setProgress((int) (progress * 0.8));
                            progressbar.setMax((int) (sourceEntity.getDuration() * 0.8));
                            tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat((int) (progress * 0.8))));
                        } else if (sourceEntity.isSlow()) {
                            new MediaThread(CONST.STOP_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode)
                                    .start();
                            speedMode = 2;
                            // Normal to slow scales by 5/4, e.g. 10000 ms becomes 12500 ms.
                            // Integer division truncates, so 10003 ms gives 12503 ms.
                            new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), (progress * 5 / 4), ContentActivity.this,
                                    speedMode).start();
                            change_speed.setText("切换中");
                            isSpeedChanged = true;
                            progressbar.setProgress((progress * 5 / 4));
                            progressbar.setMax(sourceEntity.getDuration() * 5 / 4);
                            tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat((progress * 5 / 4))));
                        } else {
                            SingleToast.showToast(ContentActivity.this, "该文章不支持语音变速功能。");
                        }
                    } else if (speedMode == 1) { // 当前是快速播放
                        if (sourceEntity.isSlow()) {
                            new MediaThread(CONST.STOP_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode)
                                    .start();
                            speedMode = 2;
                            isSpeedChanged = true;
                            // Going from fast to slow scales by (5/4)/(4/5) = 25/16, e.g. 8000 ms
                            // becomes 12500 ms.
                            new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), (progress * 25 / 16), ContentActivity.this,
                                    speedMode).start();
                            change_speed.setText("切换中");
                            progressbar.setProgress((progress * 25 / 16));
                            progressbar.setMax(sourceEntity.getDuration() * 5 / 4);
                            tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat(progress * 25 / 16)));
                        } else {
                            new MediaThread(CONST.STOP_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode)
                                    .start();
                            isSpeedChanged = true;
                            speedMode = 0;
                            // Fast to normal undoes the 4/5 factor with 5/4, e.g. 8000 ms returns
                            // to 10000 ms.
                            new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), (progress * 5 / 4), ContentActivity.this,
                                    speedMode).start();
                            change_speed.setText("切换中");
                            progressbar.setProgress((progress * 5 / 4));
                            progressbar.setMax(sourceEntity.getDuration());
                            tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat(progress * 5 / 4)));
                        }
                    } else if (speedMode == 2) { // 当前是慢速播放
                        // Slow always returns to normal without checking isFast or isSlow. 12500
                        // ms times 4/5 gives 10000 ms.
                        new MediaThread(CONST.STOP_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode).start();
                        speedMode = 0;
                        isSpeedChanged = true;
                        new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), (progress * 4 / 5), ContentActivity.this, speedMode)
                                .start();
                        change_speed.setText("切换中");
                        progressbar.setProgress((progress * 4 / 5));
                        progressbar.setMax(sourceEntity.getDuration());
                        tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat(progress * 4 / 5)));
                    }
                } else {
                    SingleToast.showToast(ContentActivity.this, "该文章不支持语音变速功能。");
                }
            }
        }
    };

    /**
     * Handles the settings dialog. The size buttons save the size through FileUtils and apply it
     * at once. Collect stores the article and starts a DoCountThread for its id.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_bigsize_content) { // 最大的字体
                SingleToast.showToast(ContentActivity.this, "已将字体设置为：大号");
                FileUtils.setTextSize(CONST.BIG_SIZE);
                setTextSize(CONST.BIG_SIZE);
            } else if (v == btn_midsize_content) { // 中字体
                SingleToast.showToast(ContentActivity.this, "已将字体设置为：中号");
                FileUtils.setTextSize(CONST.MID_SIZE);
                setTextSize(CONST.MID_SIZE);
            } else if (v == btn_smallsize_content) { // 小字体
                SingleToast.showToast(ContentActivity.this, "已将字体设置为：小号");
                FileUtils.setTextSize(CONST.SMALL_SIZE);
                setTextSize(CONST.SMALL_SIZE);
            } else if (v == btn_collect_content) {
                SingleToast.showToast(ContentActivity.this, "收藏成功！");
                CollectUtils.addCollect(sourceEntity);
                new DoCountThread(sourceEntity.getId(), 2).start();
            } else if (v == btn_download_content) {
                // Download follows the network state. State 0 shows a toast. State 1 asks for
                // confirmation when getSettings()[1] is 0 and starts the download on the
                // confirming button. State 2 starts the download unless the article is already
                // saved.
                int state = SystemInfoUtils.checkNetworkInfo(ContentActivity.this);
                if (state == 0) {
                    SingleToast.showToast(ContentActivity.this, "请检查网络链接");
                } else if (state == 1) {
                    if (FileUtils.getSettings()[1] == 0) {
                        new AlertDialog.Builder(ContentActivity.this).setMessage("即将使用3G下载，继续?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new DownThread(sourceEntity, ContentActivity.this).start();
                                        new DoCountThread(sourceEntity.getId(), 2).start();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                } else if (state == 2) {
                    if (DownloadUtils.isDownloaded(sourceEntity.getId())) {
                        SingleToast.showToast(ContentActivity.this, "文章已下载完成");
                    } else {
                        SingleToast.showToast(ContentActivity.this, "开始下载！");
                        new DownThread(sourceEntity, ContentActivity.this).start();
                        new DoCountThread(sourceEntity.getId(), 3).start();
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler recordFlickerHandler = new Handler() { // 闪烁的handler,必须要开了录音才能进行闪烁操作
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Alternates two images every 700 ms by sending the opposite what-code each time. Once
            // isRecording is false the next message reschedules nothing, so flashing stops within
            // 700 ms of the stop.
            if (isRecording) {
                if (msg.what == 0) {
                    record_start.setBackgroundResource(R.drawable.record_on_r);
                    recordFlickerHandler.sendMessageDelayed(recordFlickerHandler.obtainMessage(1), 700);
                } else {
                    record_start.setBackgroundResource(R.drawable.record_on_y);
                    recordFlickerHandler.sendMessageDelayed(recordFlickerHandler.obtainMessage(0), 700);
                }
            }
        }
    };

    /**
     * Handles touches on both scroll views. It detects horizontal swipes on release. After other
     * releases it polls the scroll position every 5 ms until it stops changing, so the sticky tab
     * and the mirrored offset follow a fling to its end.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        private int lastY = 0;
        // Private what-code that marks the polling messages. The handler ignores every other what.
        private int touchEventId = -9983761;
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scroller = (View) msg.obj;
                if (msg.what == touchEventId) {
                    int n = scroller.getId();
                    if (n == R.id.sv_content_original) {
                        // At the bottom of the content the scroll view is laid out above the
                        // progress bar. The bottom is scrollY at least child height minus view
                        // height, e.g. 3000 - 1800 = 1200.
                        if (sv_content_original.getScrollY() >= (sv_content_original.getChildAt(0).getHeight() - sv_content_original.getHeight())) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv_content_original.getLayoutParams();
                            lp.addRule(RelativeLayout.ABOVE, R.id.progress_content);
                            sv_content_original.setLayoutParams(lp);
                        }
                    } else if (n == R.id.sv_content_translate) {
                        if (sv_content_translate.getScrollY() >= (sv_content_translate.getChildAt(0).getHeight() - sv_content_translate.getHeight())) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv_content_translate.getLayoutParams();
                            lp.addRule(RelativeLayout.ABOVE, R.id.progress_content);
                            sv_content_translate.setLayoutParams(lp);
                        }
                    }
                    // Polling ends when two steps see the same scrollY; otherwise it reschedules
                    // in 5 ms and records the new position. Both scroll views share one lastY.
                    if (lastY == scroller.getScrollY()) {
                        handleStop(scroller);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                        lastY = scroller.getScrollY();
                        handleStayTop(scroller);
                    }
                }
            }
        };

        // Updates the sticky tab on every event. A release that drifted less than 60 px vertically
        // counts as a swipe when it moved more than 40 px left, which is consumed with no action,
        // or more than 20 px right, which pauses narration. Other releases start the 5 ms polling,
        // and returning false lets the ScrollView scroll as usual.
        public boolean onTouch(View v, MotionEvent event) {
            handleStayTop(v);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                isMoving = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isMoving) {
                downX = event.getX();
                downY = event.getY();
                isMoving = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < 60) {
                isMoving = false;
                if (event.getX() - downX < -40) { // 左划
                    return true;
                } else if (event.getX() - downX > 20) { // 右滑
                    // The pause is sent even when nothing is playing. The play/pause flags and the
                    // button change only when isPlaying was set.
                    new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                    PlayStateUtil.savePlayState(ContentActivity.this, false);
                    if (isPlaying) {
                        tv_content_read_1.setBackgroundResource(R.drawable.play);
                        isPlaying = false;
                        isPaused = true;
                    }
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isMoving = false;
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
            }
            return false;
        }

        private void handleStop(View view) {
            handleStayTop(view);
        }
    };

    /**
     * Applies one of the three CONST sizes, 12, 16 or 20, to both texts: through callJSSize in the
     * page and setTextSize on the translation. It also lights only the matching dialog button. Any
     * other value changes nothing. It is called on page load, on resume and from the dialog.
     */
    void setTextSize(int size) {
        switch (size) {
            case CONST.SMALL_SIZE: // 设置为最小
                webView.loadUrl("javascript:callJSSize(12)");
                tv_translate_content.setTextSize(12);
                btn_bigsize_content.setBackgroundResource(R.drawable.bigsize_off_content);
                btn_midsize_content.setBackgroundResource(R.drawable.midsize_off_content);
                btn_smallsize_content.setBackgroundResource(R.drawable.smallsize_on_content);
                break;
            case CONST.MID_SIZE: // 设置为中等
                webView.loadUrl("javascript:callJSSize(16)");
                tv_translate_content.setTextSize(16);
                btn_bigsize_content.setBackgroundResource(R.drawable.bigsize_off_content);
                btn_midsize_content.setBackgroundResource(R.drawable.midsize_on_content);
                btn_smallsize_content.setBackgroundResource(R.drawable.smallsize_off_content);
                break;
            case CONST.BIG_SIZE: // 设置为最大的
                webView.loadUrl("javascript:callJSSize(20)");
                tv_translate_content.setTextSize(20);
                btn_bigsize_content.setBackgroundResource(R.drawable.bigsize_on_content);
                btn_midsize_content.setBackgroundResource(R.drawable.midsize_off_content);
                btn_smallsize_content.setBackgroundResource(R.drawable.smallsize_off_content);
                break;
            default:
                break;
        }
    }

    /**
     * Back, while the settings dialog is closed, pauses narration at progress, saves a stopped
     * state and closes the activity. With the dialog open, or for any other key, it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !dialog.isShowing()) {
            new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
            PlayStateUtil.savePlayState(ContentActivity.this, false);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Registers both receivers for the time the activity is visible; onPause must unregister them.
     * If the saved play state says playing, narration restarts from progress in the current speed
     * track. Otherwise the buttons show stopped and isPaused is set, so the next press resumes
     * from progress. The saved font size is applied again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        receiver = new ContentBroadcastReceiver();
        IntentFilter filter = new IntentFilter(CONST.MEDIA_ACTION);
        registerReceiver(receiver, filter);
        downloadReceiver = new DownloadBroadcastReceiver();
        IntentFilter downloadFilter = new IntentFilter(CONST.DOWNLOAD_ACTION);
        registerReceiver(downloadReceiver, downloadFilter);

        if (PlayStateUtil.getPlayState(ContentActivity.this)) {
            new MediaThread(CONST.PLAY_MEDIA, "content", 0, DownloadUtils.getDownVoiceUri(sourceEntity, speedMode), progress, ContentActivity.this, speedMode).start();
            PlayStateUtil.savePlayState(ContentActivity.this, true);
            tv_content_read_1.setBackgroundResource(R.drawable.pause);
            isPlaying = true;
            isPaused = false;
        } else {
            PlayStateUtil.savePlayState(ContentActivity.this, false);
            tv_content_read_1.setBackgroundResource(R.drawable.play);
            isPlaying = false;
            isPaused = true;
        }
        setTextSize(FileUtils.getTextSize());
        MobclickAgent.onResume(this);
    }

    /**
     * Unregisters both receivers registered in onResume. It also ends any recording, so the
     * recording is stopped and saved before the activity leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        unregisterReceiver(downloadReceiver);
        stopRecording();
        record_start.setBackgroundResource(R.drawable.record_off);
        isRecording = false;
        tv_recordcount.setVisibility(View.INVISIBLE);
        MobclickAgent.onPause(this);
    }

    /**
     * Clears the saved play state, so onResume of a later instance does not restart narration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayStateUtil.savePlayState(ContentActivity.this, false);
    }

    /** 接收播放进度与状态的receiver */
    class ContentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TYPE selects the message kind and defaults to 1 when absent: 0 is a playback
            // failure, 2 a mode change, and anything else a progress report. A failure shows the
            // read button as stopped, saves a stopped state and names the unsupported speed in its
            // toast.
            if (intent.getIntExtra("TYPE", 1) == 0) { // 播放失败
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (speedMode == 1) {
                            SingleToast.showToast(ContentActivity.this, "该文章不支持语音加速功能。");
                            tv_content_read_1.setBackgroundResource(R.drawable.play);
                            PlayStateUtil.savePlayState(ContentActivity.this, false);
                            isPlaying = false;
                            isPaused = true;
                        } else if (speedMode == 0) {
                            SingleToast.showToast(ContentActivity.this, "服务器数据错误");
                            tv_content_read_1.setBackgroundResource(R.drawable.play);
                            PlayStateUtil.savePlayState(ContentActivity.this, false);
                            isPlaying = false;
                            isPaused = true;
                        } else if (speedMode == 2) {
                            SingleToast.showToast(ContentActivity.this, "该文章不支持语音慢速功能。");
                            tv_content_read_1.setBackgroundResource(R.drawable.play);
                            isPlaying = false;
                            PlayStateUtil.savePlayState(ContentActivity.this, false);
                            isPaused = true;
                        }
                    }
                });
                return;
            } else if (intent.getIntExtra("TYPE", 1) == 2) { // 发送切换模式时
                if (speedMode == 1) { // 变快
                    if (isRecording) {
                        new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                        tv_content_read_1.setBackgroundResource(R.drawable.play);
                        PlayStateUtil.savePlayState(ContentActivity.this, false);
                        isPlaying = false;
                        isPaused = true;
                    }
                    change_speed.setText("快");
                    if (isSpeedChanged) {
                        SingleToast.showToast(ContentActivity.this, "已开启语音1.2倍变速");
                    }
                } else if (speedMode == 0) {
                    change_speed.setText("正常");
                    if (isRecording) {
                        new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                        tv_content_read_1.setBackgroundResource(R.drawable.play);
                        PlayStateUtil.savePlayState(ContentActivity.this, false);
                        isPlaying = false;
                        isPaused = true;
                    }
                    if (isSpeedChanged) {
                        SingleToast.showToast(ContentActivity.this, "已恢复原速播放");
                    }
                } else if (speedMode == 2) {
                    if (isSpeedChanged) {
                        change_speed.setText("慢");
                        SingleToast.showToast(ContentActivity.this, "已开启语音0.8倍变速");
                    }
                    if (isRecording) {
                        new MediaThread(CONST.PAUSE_MEDIA, "content", 0, sourceEntity.getVoiceUrl(), progress, ContentActivity.this, speedMode).start();
                        PlayStateUtil.savePlayState(ContentActivity.this, false);
                        tv_content_read_1.setBackgroundResource(R.drawable.play);
                        isPlaying = false;
                        isPaused = true;
                    }
                }
            } else {
                // Progress from a player whose USER extra starts with "record" is ignored. Other
                // reports update progress, the bar, and the "Reading:p" label with the paragraph
                // and the formatted time.
                if (intent.getStringExtra("USER").substring(0, 6).equals("record")) {
                    return;
                }
                progress = intent.getIntExtra("PROGRESS", 0);
                progressbar.setProgress(progress);
                int article = intent.getIntExtra("ARTICLE", 0);
                tv_progress_content_1.setText(StringUtil.reQuote("Reading:p" + paragraph + "\n" + TimeTools.minuteFormat(progress)));
                // While playing, the current paragraph is found by converting progress to
                // normal-speed time, times 5/4 in fast mode and 4/5 in slow mode. It is the i
                // whose start time is at or before that time and whose next start is after it.
                // E.g. with starts 0, 5000, 9000 and fast progress 6000, 6000 * 5 / 4 = 7500 falls
                // in [5000, 9000), so paragraph 1 is chosen.
                if (!intent.getBooleanExtra("ISCOMPLETE", false)) {
                    for (int i = 0; i < sourceEntity.getProgresses().size(); i++) {
                        // The last paragraph has no next start time, so it is checked before the
                        // range test below reads index i + 1; without this break the loop would
                        // run past the end of the list. Record playback (ARTICLE == -1) stops here
                        // too and sets paragraph, but never colours the text.
                        if (i == sourceEntity.getProgresses().size() - 1) {
                            if (FileUtils.getSettings()[0] == 0 && article != -1) {
                                webView.loadUrl("javascript:callJSColor(" + i + ")");
                            }
                            paragraph = i;
                            break;
                        }
                        if (speedMode == 0) {
                            if (progress >= sourceEntity.getProgresses().get(i).getTime() && progress < sourceEntity.getProgresses().get(i + 1).getTime()) {
                                if (FileUtils.getSettings()[0] == 0 && article != -1) {
                                    webView.loadUrl("javascript:callJSColor(" + i + ")");
                                }
                                paragraph = i;
                                break;
                            }
                        } else if (speedMode == 1) {
                            if (progress * 5 / 4 >= sourceEntity.getProgresses().get(i).getTime() && progress * 5 / 4 < sourceEntity.getProgresses().get(i + 1).getTime()) {
                                if (FileUtils.getSettings()[0] == 0 && article != -1) {
                                    webView.loadUrl("javascript:callJSColor(" + i + ")");
                                }
                                paragraph = i;
                                break;
                            }
                        } else if (speedMode == 2) {
                            if (progress * 4 / 5 >= sourceEntity.getProgresses().get(i).getTime() && progress * 4 / 5 < sourceEntity.getProgresses().get(i + 1).getTime()) {
                                if (FileUtils.getSettings()[0] == 0 && article != -1) {
                                    webView.loadUrl("javascript:callJSColor(" + i + ")");
                                }
                                paragraph = i;
                                break;
                            }
                        }
                    }
                    tv_content_read_1.setBackgroundResource(R.drawable.pause);
                } else {
                    if (article == -1) {
                        record_play.setBackgroundResource(R.drawable.record_play);
                        isPlayingRecord = false;
                    }
                    isPlaying = false;
                    isPaused = false;
                    paragraph = 0;
                    tv_content_read_1.setBackgroundResource(R.drawable.play);
                    if (FileUtils.getSettings()[0] == 0 && article != -1) {
                        webView.loadUrl("javascript:callJSColor(0)");
                    }
                }
            }
        }
    }

    class DownloadBroadcastReceiver extends BroadcastReceiver { // 监听下载status的receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a completion report gives feedback; any other download broadcast is ignored.
            boolean isComplete = intent.getBooleanExtra("ISCOMPLETE", false);
            if (isComplete) {
                SingleToast.showToast(ContentActivity.this, "下载完成！");
            }
        }
    }

}
