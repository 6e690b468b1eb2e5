/*
 * Shows the main news screen: a sliding navigation menu, a category picker dialog and a paged news
 * list grouped under date rows. Pages are fetched off the main thread by ListThread, and the
 * isRequesting flag lets only one fetch run at a time. Page 1 goes to listInitHandler, which
 * rebuilds list, listIndex and listSourceEntity and installs a new adapter; later pages go to
 * listPageHandler, which appends to them. list and listIndex stay aligned position by position: -1
 * marks a date row, and any other value indexes listSourceEntity. onScroll uses that mapping to
 * keep a floating date header in step with the top visible section, and scrolling to the end asks
 * for the next page.
 */
package com.melreren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.data.ItemEntity;
import com.melreren.data.ReceiveEntity;
import com.melreren.data.SourceEntity;
import com.melreren.list.MainListAdapter;
import com.melreren.list.MainListItemEntity;
import com.melreren.list.MyListView;
import com.melreren.list.MyListView.OnRefreshListener;
import com.melreren.thread.DoCountThread;
import com.melreren.util.HttpUtils;
import com.melreren.util.JsonUtils;
import com.melreren.util.SingleToast;
import com.melreren.util.file.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用入口
 * 
 */
public class XXMainActivity extends Activity{
	
	/**侧拉菜单*/
    private SlidingMenu menu;
    
    /**
     * Filled in onCreate before initClassifyDialogue runs, because the dialog position is computed
     * from widthPixels and heightPixels.
     */
    DisplayMetrics displayMetrics;
    
    RelativeLayout bg_main_top;
    
    LayoutInflater inflater;
    
    ImageView iv_navi_main;
    ImageView iv_top_shadow;
    
    /**菜单标签*/
    private TextView 
    tv_home_navi,
    tv_download_navi,
    tv_record_navi,
    tv_collect_navi,
    tv_setting_navi,
    tv_help_navi;
    /**主页面layout*/
    private RelativeLayout bg;
    /**主页面listview*/
    private MyListView listView;
	/**主页面滑动之后显示的当前日期标签*/
	RelativeLayout bg_daytop;
	/**
	 * Filled by onScroll from the date row of the section at the top of the list.
	 */
	TextView tv_day_daytop,tv_week_daytop;
	
	/**所有新闻实体*/
	public static List<SourceEntity> listSourceEntity;
	public static ReceiveEntity receiveEntity;
	
	/**列表项对应的新闻下标，日期标签项为-1*/
	private List<Integer> listIndex;
	
	private ImageView iv_classify_main;
	
	/**
	 * Built in initClassifyDialogue; cancelling it, whether by a category choice or by the user,
	 * reloads the list from page 1.
	 */
	Dialog classifyDialog;
	
	View v_classify;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Only logs disk and network access on the main thread; the HTTP fetch itself runs inside
        // ListThread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        // penaltyDeath kills the process when a leaked SQLite or closable object is detected, not
        // only logs it.
        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmpolicy);
        
        // Metrics and inflater must be set before initClassifyDialogue, which reads both.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        inflater = getLayoutInflater();
        
        initSlidingMenu(savedInstanceState);
        
        bg = (RelativeLayout) findViewById(R.id.bg_main);
        bg_main_top = (RelativeLayout) findViewById(R.id.bg_main_top);
        iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
        
        iv_navi_main = (ImageView) findViewById(R.id.iv_navi_main);
        iv_navi_main.setOnClickListener(onClickListener);
        
        iv_classify_main = (ImageView) findViewById(R.id.iv_classify_main);
        iv_classify_main.setOnClickListener(onClickListener);
        // The category icon starts hidden, though its dialog is still built below.
        iv_classify_main.setVisibility(View.GONE);
        
        initClassifyDialogue();
        
        initList();
        
        iv_top_shadow.bringToFront();
        
        ExitApplication.getInstance().addActivity(this); //将本activity加入application用于退出
    }
	
	private void initClassifyDialogue()
	{
		v_classify =inflater.inflate(R.layout.layout_dialogue_classify, null);
		RadioGroup classifyGroup = (RadioGroup) v_classify.findViewById(R.id.group_classify_dialog);
		
		// setChecked runs before the listener is attached below, so preselecting the stored type
		// neither saves it again nor cancels the not yet created classifyDialog.
		RadioButton rb = (RadioButton) v_classify.findViewById(getIdFromType(FileUtils.getClassifyType())); //input 类型，返回id
		rb.setChecked(true);
		
		classifyGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saving the type and then cancelling hands control to onCancel, which reloads the
				// list for the new category.
				FileUtils.setClassifyType(getTypeFromId(checkedId));
				classifyDialog.cancel();
			}
		});
		
		classifyDialog = new Dialog(this,R.style.classifydialog);
		classifyDialog.setContentView(v_classify);
		classifyDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// With page back at 1, the next end-of-list load asks for page 2 again.
				page = 1;
				earliestDay =null;
				initList();
				iv_top_shadow.bringToFront();
			}
		});
		Window classifyWindow = classifyDialog.getWindow();
		WindowManager.LayoutParams lp = classifyWindow.getAttributes();
		// Offsets from the window centre; for example, a 720x1280 screen gives x = 360 - 190 = 170
		// and y = -(640 - 325) = -315.
		lp.x = displayMetrics.widthPixels/2 -190;
		lp.y = -(displayMetrics.heightPixels/2 -325);
	}
	
	private void initSlidingMenu(Bundle savedInstanceState)
	{
		menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindWidth(220);
        menu.setFadeDegree(0.5f);	//淡出色
        menu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT);
        
        menu.setMenu(R.layout.layout_navi);	//设置侧拉区域为本地xml布局
        
        // The six labels share naviClickListener, which tells them apart by view identity.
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
	
	/**初始化listview*/
	private void initList()
	{
        //列表头部日期标签初始化
        bg_daytop = (RelativeLayout) findViewById(R.id.bg_daytop);
        tv_day_daytop = (TextView) findViewById(R.id.tv_day_daytop);
        tv_week_daytop = (TextView) findViewById(R.id.tv_week_daytop);
   
        //列表初始化
        listView = (MyListView) findViewById(R.id.list_main);
        
        // Fresh lists are created for every load, so a reload never mixes rows from an earlier
        // category or page.
        list = new ArrayList<MainListItemEntity>();
        listIndex = new ArrayList<Integer>();
        listSourceEntity = new ArrayList<SourceEntity>();
        
		// Starts the page 1 fetch; if another fetch is still running, ListThread's guard drops
		// this one.
		new ListThread(1).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**列表项*/
	private List<MainListItemEntity> list = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//menu键，打开菜单
		if (keyCode==KeyEvent.KEYCODE_MENU)
		{
 			// The menu key toggles the sliding menu open or closed.
 			if (menu.isMenuShowing()) {
				menu.showContent();
				
			}else {
				menu.showMenu();
				
			}
			
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The confirm label sits on the negative button and calls exit; the cancel label on
			// the positive button does nothing.
			new AlertDialog.Builder(this)
			.setMessage("是否退出程序?")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ExitApplication.getInstance().exit();
				}
			})
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				//什么都不做
				}
			}).show();
		}
		else
		{
			// Keys other than menu and back keep their default handling and return value.
			return super.onKeyDown(keyCode, event);
		}
		// Back never finishes the activity directly; it only opens the exit confirmation.
		return true;
	}

	/**
	 * 侧拉菜单点击事件监听器
	 */
	private OnClickListener naviClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Home starts no activity; like every label, it only closes the menu below.
			if (v == tv_home_navi) {
				
			}else if (v==tv_download_navi) {
				intent = new Intent(XXMainActivity.this, DownloadActivity.class);
				
			} else if (v == tv_record_navi) {
				intent = new Intent(XXMainActivity.this, RecordActivity.class);
				
			}else if (v == tv_collect_navi) {
				intent = new Intent(XXMainActivity.this, CollectActivity.class);
				
			}else if (v == tv_setting_navi) {
				intent = new Intent(XXMainActivity.this, SettingActivity.class);
				
			}else if (v == tv_help_navi) {
				intent = new Intent(XXMainActivity.this, HelpActivity.class);
			}
			if (intent!=null) {
				startActivity(intent);
			}
			// The menu is closed after a label is chosen, so returning shows the list.
			if (menu.isMenuShowing())
				menu.showContent();
		}
	};
	
	/**
	 * 列表刷新监听器
	 */
	private OnRefreshListener refreshListener = new MyListView.OnRefreshListener(){

		@Override
		public void onRefresh() {
			// An empty list triggers a fresh page 1 load; the timed task below still runs either
			// way.
			if (list==null||list.size()==0) {
				initList();
			}
			// Sleeps one second off the UI thread, then refreshes the adapter and resets the pull
			// header. The adapter is never null here, because this listener is registered only
			// after listInitHandler creates it.
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				protected void onPostExecute(Void result) {
					mainListItemAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				};
				
			}.execute(null, null, null);
		}
		
	};
	
	/**当前页面请求的页数*/
	private int page = 1;
	/**某一天最早的新闻日期*/
	private String earliestDay;
	/**获取数据列表用的转换适配器*/
	private MainListAdapter mainListItemAdapter;
	
	/**
	 * 列表初始化用handler
	 */
	@SuppressLint("HandlerLeak") Handler listInitHandler = new Handler(){
		// Created on the main thread, so this runs there and list, listIndex and the adapter
		// change on the UI thread only.
		public void handleMessage(Message msg) {
			
			ReceiveEntity receiveEntity = (ReceiveEntity) msg.obj;
			// A null item list or a zero total count clears the list and shows the error toast.
			if (receiveEntity.getItems()!=null&&receiveEntity.getTotalCount()!=0) {
				for (int i = 0; i < receiveEntity.getItems().size();i++) {
					ItemEntity itemEntity = receiveEntity.getItems().get(i);
					list.add(new MainListItemEntity(R.layout.item_main_date,itemEntity.getDay(), itemEntity.getWeek()));
					listIndex.add(-1);
					// Ends holding the last day added, which listPageHandler compares against to
					// join a day that continues onto the next page.
					earliestDay = itemEntity.getDay();
					for (int j = 0; j < itemEntity.getSource().size(); j++) {
						SourceEntity sourceEntity = itemEntity.getSource().get(j);
						listSourceEntity.add(sourceEntity);
						list.add(sourceEntity.parceToMainListItemEntity(sourceEntity.getId(), receiveEntity.getBitmaps().get(sourceEntity.getId())));
						// Each news row stores its index in listSourceEntity. After a date marker
						// the value is the entry before the marker plus one. For example, two days
						// with two items and one item give [-1, 0, 1, -1, 2].
						if(listIndex.size()==1)
						listIndex.add(0);
						else 
						{
							if(listIndex.get(listIndex.size()-1)!=-1)
							listIndex.add(listIndex.get(listIndex.size()-1)+1);
							else listIndex.add(listIndex.get(listIndex.size()-2)+1);
						}
					}					
				}
				// Row 0 is always a date row here, because each day adds its date row first; it
				// gets a separate layout.
				list.get(0).setLayoutID(R.layout.item_main_date1);
				
			}else {
				list.clear();
				SingleToast.showToast(XXMainActivity.this, "无内容或网络连接错误");
			}
			// A new adapter and all listeners are installed even for an empty list, so pull to
			// refresh can still retry.
			mainListItemAdapter = new MainListAdapter(XXMainActivity.this, list);
			listView.setAdapter(mainListItemAdapter);
			listView.setOnItemClickListener(listItemListener);
			listView.setOnScrollListener(onScrollListener);
			listView.setDivider(null);
			listView.setonRefreshListener(refreshListener);
		};
	};

	/**是否正在请求下一页新闻*/
	private final AtomicBoolean isRequesting = new AtomicBoolean(false);
	
	/**
	 * 列表滑动监听器
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if(OnScrollListener.SCROLL_STATE_IDLE == scrollState){
				// When scrolling stops on the last row and no fetch is running, the next page is
				// asked for from the activity's page counter.
				if(view.getLastVisiblePosition() == (view.getCount() - 1)&&!isRequesting.get()){
					//加载更多
					new ListThread(page + 1).start();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// List view positions run one ahead of list rows (onItemClick also subtracts one), so
			// the first visible position is shifted back.
			int se = firstVisibleItem;
			
			if (se > 0) {
				se--;
			}
			
			/**循环标尺*/
			int temp = se; 

			// With no rows or no adapter yet, there is no section to show, so the floating date is
			// hidden.
			if (listIndex.size()<=0||mainListItemAdapter==null) {
				bg_daytop.setVisibility(View.INVISIBLE);	
				listView.setFirstItemIndex(se);
				return;
			}
			
			//循环直到标尺指向标签item
			while (listIndex.get(temp) != -1) {
				// Walks back to the date row of the section at the top. It stops by row 0 at the
				// latest, since that row is always a date marker.
				temp--;
			}
			
			//循环直到temp为现在的整个界面第一个标签item
			int tempb = 0; //界面下一个标签item
			// tempb becomes the next date row after that section, or stays 0 when none follows.
			for (int i = temp + 1; i < listIndex.size()&&tempb==0;i++) {
				if (listIndex.get(i) == -1) {
					tempb = i;
				}
			}

			//当下一个标签滑入标题栏区域
			float setY = 0;
			boolean isCrossing = false;
			// The row just before the next date row is the last row of the current section.
			if (mainListItemAdapter.getItemView(tempb-1)!=null) {

				View judgeView = mainListItemAdapter.getItemView(tempb-1);

				// When that row's bottom rises above the header height, the next date is pushing
				// in.
				if(judgeView.getMeasuredHeight() + judgeView.getY() < bg_daytop.getMeasuredHeight())
				{
					isCrossing = true;
					// For example, a row at y = -40 with height 100 has its bottom at 60, which is
					// below a header of height 80; with a top bar of 120, the header moves to 60 +
					// 120 - 80 = 100, 20 px above its resting place.
					setY = judgeView.getMeasuredHeight() + judgeView.getY() + bg_main_top.getMeasuredHeight() -bg_daytop.getMeasuredHeight();
					
				}
			}
			if(isCrossing)
			{
				bg_daytop.setY(setY);
				
				// Bringing the top bar and shadow forward lets the sliding header pass beneath
				// them.
				bg_main_top.bringToFront();
				iv_top_shadow.bringToFront();
			}
			else bg_daytop.setY(bg_main_top.getMeasuredHeight());
			// The text comes from the date row of the section found above.
			tv_day_daytop.setText(list.get(temp).getDay());
			tv_week_daytop.setText(list.get(temp).getWeek());
			
			bg_daytop.setVisibility(View.VISIBLE);
			
			// When the first child sits at y 0, the list is at its top and its own date row is
			// showing, so the floating one is hidden.
			if(listView.getChildAt(0)!=null&&listView.getChildAt(0).getY()==0)
				bg_daytop.setVisibility(View.INVISIBLE);
			
			listView.setFirstItemIndex(se);
		}
	};
	
	/**
	 * 列表项点击事件监听器
	 */
	private OnItemClickListener listItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
			// Subtracting one maps the list view position to a row of list; date rows (-1) ignore
			// the click.
			int index = position - 1;
			if(listIndex.size()>index&&listIndex.get(index)!=-1)
			{
				// The item view's tag holds its title view, which is greyed to mark the item as
				// read.
				TextView tv_title = (TextView) itemView.getTag();
				tv_title.setTextColor(getResources().getColor(R.color.darkGray));

				/*
				 * 访问记录
				 */
				new DoCountThread(listSourceEntity.get(listIndex.get(index)).getId(), 1).start();
				// The selected SourceEntity is passed whole to ContentActivity under the key
				// "sourceEntity".
				Intent intent = new Intent(XXMainActivity.this,ContentActivity.class);
				intent.putExtra("sourceEntity", listSourceEntity.get(listIndex.get(index)));
				startActivity(intent);
			}
			
		}
	};
	
	/**
	 * This class's own page field is the page to fetch; the activity's page counter advances only
	 * in listPageHandler.
	 */
	class ListThread extends Thread
	{
		int page;
		public ListThread(int page) {
			this.page =page;
		}
		public void run() {
			// compareAndSet lets one fetch run at a time; a thread that loses does nothing and is
			// not queued.
			if(isRequesting.compareAndSet(false, true)){
			String jsonString = HttpUtils.doGet(page);
			ReceiveEntity receiveEntity = JsonUtils.parseReceiveEntityFromJson(jsonString);
			
			// Page 1 rebuilds the list, while any other page appends to it.
			if (page == 1) {
				listInitHandler.sendMessage(listInitHandler.obtainMessage(0, receiveEntity));
			}else {
				listPageHandler.sendMessage(listPageHandler.obtainMessage(0, receiveEntity));
			}
			// The flag is cleared once the message is posted, so the handler may run after a new
			// fetch is already allowed.
			isRequesting.set(false);
			}
			// The thread was created without a Runnable, so this call does nothing.
			super.run();
		}
	}
	
	/**
	 * 获取数据列表用handler
	 */
	@SuppressLint("HandlerLeak") private Handler listPageHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			ReceiveEntity receiveEntity = (ReceiveEntity) msg.obj;
			System.out.println(page+"pppppp"+receiveEntity);
			if (receiveEntity.getItems()!=null&&receiveEntity.getItems().size()>0) {
				// The counter advances only on a non-empty page, so an empty or failed fetch is
				// tried again with the same page number.
				page++;
				for (int i = 0; i < receiveEntity.getItems().size();i++) {
					ItemEntity itemEntity = receiveEntity.getItems().get(i);
					// A day that carries over from the previous page gets no second date row. Its
					// items join the existing day section; earliestDay moves on to each day added.
					if (!itemEntity.getDay().equals(earliestDay)) {
						list.add(new MainListItemEntity(R.layout.item_main_date,itemEntity.getDay(), itemEntity.getWeek()));
						earliestDay = itemEntity.getDay();
						listIndex.add(-1);
					}
					for (int j = 0; j < itemEntity.getSource().size(); j++) {
						SourceEntity sourceEntity = itemEntity.getSource().get(j);
						listSourceEntity.add(sourceEntity);
						MainListItemEntity mainListItemEntity = sourceEntity.parceToMainListItemEntity(sourceEntity.getId(), receiveEntity.getBitmaps().get(sourceEntity.getId()));
						list.add(mainListItemEntity);
						// Same index rule as in listInitHandler. When the carried-over day gets no
						// new marker, the count simply continues from the last row of that day.
						if(listIndex.size()==1)
							listIndex.add(0);
							else 
							{
								if(listIndex.get(listIndex.size()-1)!=-1)
								listIndex.add(listIndex.get(listIndex.size()-1)+1);
								else listIndex.add(listIndex.get(listIndex.size()-2)+1);
							}
					}					
				}
				// Tells the adapter that rows were appended to list.
				mainListItemAdapter.notifyDataSetChanged();
				
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**顶部导航按钮点击事件监听器*/
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks on iv_classify_main reach this listener too but match no branch.
			if(v == iv_navi_main) {
				if (menu.isMenuShowing())
					menu.showContent();
				else
				menu.showMenu();
			}
		}
	};
	
    float downX,downY;
    boolean isMoving;
    float list_downX,list_downY;
	
	public static int getTypeFromId(int id)
	{
		// Any id not listed, including radio_all, gives ALL_TYPE.
		int type = CONST.ALL_TYPE;
		switch (id) {
		case R.id.radio_politics:
			type = CONST.POLITICS_TYPE;
			break;
		case R.id.radio_economic:
			type = CONST.ECONOMIC_TYPE;
			break;
		case R.id.radio_all:
			type = CONST.ALL_TYPE;
			break;
		case R.id.radio_culture:
			type = CONST.CULTURE_TYPE;
			break;
		case R.id.radio_millitary:
			type = CONST.MILLITARY_TYPE;
			break;

		default:
			break;
		}
		return type;
	}
	public static int getIdFromType(int type)
	{
		// Any type not listed falls back to the radio_all button, so initClassifyDialogue always
		// finds a button to check.
		int id = R.id.radio_all;
		switch (type) {
		case CONST.ALL_TYPE:
			id = R.id.radio_all;
			break;
		case CONST.POLITICS_TYPE:
			id = R.id.radio_politics;
			break;
		case CONST.ECONOMIC_TYPE:
			id = R.id.radio_economic;
			break;
		case CONST.CULTURE_TYPE:
			id = R.id.radio_culture;
			break;
		case CONST.MILLITARY_TYPE:
			id = R.id.radio_millitary;
			break;

		default:
			break;
		}
		return id;
	}
}
