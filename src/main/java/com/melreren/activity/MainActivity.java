/*
 * Shows a day-grouped news list with a sliding navigation drawer and a date bar pinned above the
 * list. Pages come from ListThread, which fetches and parses JSON on a background thread. It posts
 * page 1 to listInitHandler, which is also fed the cached copy at start, and later pages to
 * listPageHandler. Both handlers run on the main thread and grow list, listIndex and
 * listSourceEntity in step. Scrolling to the bottom asks for the next page, scrolling also moves
 * the date bar, tapping a row opens ContentActivity, and ReadEvents from the event bus mark rows
 * as read.
 */
package com.melreren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melreren.R;
import com.melreren.application.ExitApplication;
import com.melreren.data.ItemEntity;
import com.melreren.data.ReceiveEntity;
import com.melreren.data.SourceEntity;
import com.melreren.event.IEvent;
import com.melreren.event.ReadEvent;
import com.melreren.list.MainListAdapter;
import com.melreren.list.MainListItemEntity;
import com.melreren.push.Utils;
import com.melreren.thread.DoCountThread;
import com.melreren.util.HttpUtils;
import com.melreren.util.JsonUtils;
import com.melreren.util.SingleToast;
import com.melreren.util.file.CacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity receives bus events only between the register call in onCreate and the unregister
 * call in onDestroy.
 */
public class MainActivity extends Activity{
	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WindowManager wm = (WindowManager)  
		this.getSystemService(Context.WINDOW_SERVICE);

		windowWidth = wm.getDefaultDisplay().getWidth();
		// Registered before the list is built, so a ReadEvent posted later finds this subscriber.
		EventBus.getDefault().register(this);
		
		
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		UmengUpdateAgent.update(this);
		// This policy only logs disk and network access on the main thread. With penaltyLog alone
		// nothing is thrown, so the cache reads and writes in the handlers still go ahead.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()   
		        .penaltyLog().build();   
		StrictMode.setThreadPolicy(policy);   
		
		setContentView(R.layout.xactivity_main);
		// Runs after setContentView so the layout is in place when the menu is attached to the
		// activity.
		initSlidingMenu(savedInstanceState);
		
		bg = (RelativeLayout) findViewById(R.id.bg_main);
		bg_main_top = (RelativeLayout) findViewById(R.id.bg_main_top);
		iv_top_shadow = (ImageView) findViewById(R.id.iv_top_shadow);
		iv_navi_main = (ImageView) findViewById(R.id.iv_navi_main);
		iv_navi_main.setOnClickListener(onClickListener);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Must follow the findViewById calls above, because the handler it schedules uses
		// progressBar and the scroll listener uses bg_main_top and iv_top_shadow.
		initList();

		// Raised after the list is set up so the shadow draws above it.
		iv_top_shadow.bringToFront();
		
		ExitApplication.getInstance().addActivity(this);
		addPush();
		addShareInfo();
	}

	private void addPush() {
		// push method
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
		}
	}
	
	//分享信息
	private void addShareInfo(){
	}
	//接收MainListItemEntity选择事件,配合setRead()
	public void onEvent(IEvent event) { 
		// Only a ReadEvent with isRead set changes anything; any other event is ignored.
		if(event instanceof ReadEvent) {
			if(((ReadEvent) event).isRead) {//是已读
				for(int i=0; i<list.size(); i++){
					// Every row whose id matches is marked, not just the first one found.
					if(list.get(i).getId() == ((ReadEvent) event).id){
						list.get(i).setRead(true);
					}
				}
				listView.postDelayed(new Runnable() {
					//只有延迟一秒刷新
					@Override
					public void run() {
						mainListItemAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		}
	}

	
	private void initSlidingMenu(Bundle savedInstanceState) {
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		ViewTreeObserver vto = menu.getViewTreeObserver();  
		// Runs before each draw until tv_home_navi exists, then removes itself. The behind width
		// is set once from the home item's measured width and copied to the static menuWidth,
		// which is 220 until then. Returning true lets the draw go on.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			@Override  
			public boolean onPreDraw() {  
				if (tv_home_navi != null){
					menu.getViewTreeObserver().removeOnPreDrawListener(this);  
					menu.setBehindWidth(tv_home_navi.getMeasuredWidth()); 
					menuWidth = tv_home_navi.getMeasuredWidth();
					System.out.println("navi width init");
				}

				return true;  
			}  
		}); 

		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_navi);
		// These views live in the menu layout, so they are looked up on menu rather than on the
		// activity.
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
	
	private void initList() {
		bg_daytop = (RelativeLayout) findViewById(R.id.bg_daytop);
		tv_day_daytop = (TextView) findViewById(R.id.tv_day_daytop);
		tv_week_daytop = (TextView) findViewById(R.id.tv_week_daytop);
		
		listView =  (PullAndLoadListView) findViewById(R.id.list_main);
		// Hidden until listInitHandler receives a response with items.
		listView.setVisibility(View.GONE);
		list = new ArrayList<MainListItemEntity>();
		listIndex = new ArrayList<Integer>();
		listSourceEntity=new ArrayList<SourceEntity>();
		// The cached response is posted first so something shows before the network answers. A
		// null cache falls into the else branch, which shows no toast then.
		listInitHandler.sendMessage(listInitHandler.obtainMessage(0, CacheUtils.getListCache()));
		new ListThread(1).start();
		
	}
	
	/**
	 * Sources in arrival order; listIndex maps each row of list to a position here.
	 */
	public static List<SourceEntity> listSourceEntity;
	public static ReceiveEntity receiveEntity;
	
	private List<MainListItemEntity> list = null;
	/**
	 * Runs parallel to list: -1 marks a date header row, and any other value is the index of that
	 * row's source in listSourceEntity.
	 */
	private List<Integer> listIndex;
	private MainListAdapter mainListItemAdapter;
	private ProgressBar progressBar;
	@SuppressLint("HandlerLeak")
	Handler listInitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ReceiveEntity receiveEntity = (ReceiveEntity) msg.obj;
			
			// Accepts the response only if it has items and a non-zero total; otherwise list keeps
			// what it already held.
			if (receiveEntity != null
					&& receiveEntity.getItems() != null
					&& receiveEntity.getTotalCount() != 0) {
				//已获取到数据
				list.clear();
				listIndex.clear();
				listSourceEntity.clear();
				// Only a usable response overwrites the cache.
				CacheUtils.setListCache(receiveEntity);
				
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Example: day A with sources s0 and s1, then day B with s2, gives list rows [A,
				// s0, s1, B, s2] and listIndex [-1, 0, 1, -1, 2]. After a header, the value just
				// before it plus one keeps the count running.
				for (int i = 0; i < receiveEntity.getItems().size(); i++) {
					ItemEntity itemEntity = receiveEntity.getItems().get(i);
					list.add(new MainListItemEntity(
							R.layout.item_main_date, itemEntity.getDay(),
							itemEntity.getWeek()));

					listIndex.add(-1);
					// Ends up as the last day added; listPageHandler compares the next page's days
					// with it.
					earliestDay = itemEntity.getDay();
					for (int j = 0; j < itemEntity.getSource().size(); j++) {
						SourceEntity sourceEntity = itemEntity.getSource()
								.get(j);

						listSourceEntity.add(sourceEntity);
						list.add(sourceEntity
								.parceToMainListItemEntity(
										sourceEntity.getId(), receiveEntity
												.getBitmaps().get(
														sourceEntity
																.getId())));
						// Size 1 means only the first header is present, so this row is source 0.
						if (listIndex.size() == 1) {

							// 连续的day(不加入判断一日新闻多到一页加载不完，不会再次刷新)
							listIndex.add(0);
						} else {
							if (listIndex.get(listIndex
									.size() - 1) != -1) {
								listIndex.add(listIndex.get(listIndex
										.size() - 1) + 1);
							} else {
								listIndex.add(listIndex.get(listIndex
										.size() - 2) + 1);
							}
						}
					}
				}
				// The first header row uses its own layout.
				list.get(0).setLayoutID(R.layout.item_main_date1);
			} else {
				// The toast appears only when a cache exists, so the first post of a null cache
				// stays silent.
				if(CacheUtils.getListCache() != null) {
					SingleToast.showToast(MainActivity.this, "无内容或网络连接错误");
				}
			}
						
			// Runs for both outcomes, so the adapter and the listeners are rebound every time a
			// page-1 message arrives, even one that was rejected.
			mainListItemAdapter = new MainListAdapter(MainActivity.this, list);
			listView.setAdapter(mainListItemAdapter);
			listView.setOnItemClickListener(listItemListener);
			listView.setOnScrollListener(onScrollListener);
			listView.setDivider(null);
			listView.setOnRefreshListener(refreshListener);
			listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					new LoadMoreDataTask().execute();
					
				}
			});
		};
	};
	
	
	private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// An empty list triggers a full reload through initList. Otherwise the refresh only
			// waits a second, redraws and ends the refresh indicator, and loads nothing new here.
			if(list==null||list.size()==0){
				initList();
			}
			// Do work to refresh the list here.
						new AsyncTask<Void, Void, Void>() {
							
							@Override
							protected Void doInBackground(Void... params) {
								// Simulates a background job.
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mainListItemAdapter.notifyDataSetChanged();
								listView.onRefreshComplete();
							}
						}.execute(null, null, null);
					
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == iv_navi_main) {
				if(menu.isMenuShowing()) {
					menu.showContent();
				} else {
					menu.showMenu();
				}
			}
		}

	};
	
	//记录刷新页数
	private int page = 1;
	
	TextView tv_week_daytop;
	TextView tv_day_daytop;
	RelativeLayout bg_daytop;
	ImageView iv_top_shadow;
	RelativeLayout bg_main_top;
	
	boolean  isRefreshing;
	//通告list刷新finish,获取ReceiverEntity,
	@SuppressLint("HandlerLeak")
	private Handler listPageHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			ReceiveEntity receiveEntity = (ReceiveEntity) msg.obj;
			System.out.println(page+"pppppp"+receiveEntity);
			// A failed fetch or an empty page leaves page unchanged, so the next scroll to the
			// bottom asks for the same page again.
			if (receiveEntity.getItems() != null && receiveEntity.getItems().size() > 0) {
				for (int i = 0; i < receiveEntity.getItems().size(); i++) {
					ItemEntity itemEntity = receiveEntity.getItems().get(i);
					// A page can begin with the same day the previous page ended on. In that case
					// no new header is added, so the day's items continue under the existing
					// header; earliestDay moves on to each day added, so it always holds the last.
					if(!itemEntity.getDay().equals(earliestDay)) {
						list.add(new MainListItemEntity(R.layout.item_main_date, itemEntity.getDay(), itemEntity.getWeek()));
						listIndex.add(-1);
						earliestDay = itemEntity.getDay();
					}
					
					for (int j = 0; j < itemEntity.getSource().size(); j++) {
						SourceEntity sourceEntity = itemEntity.getSource().get(j);
						listSourceEntity.add(sourceEntity);
						
					MainListItemEntity mainListItemEntity = sourceEntity.parceToMainListItemEntity(sourceEntity.getId(), receiveEntity.getBitmaps().get(sourceEntity.getId()));
						
						list.add(mainListItemEntity);
						// Same index rule as in listInitHandler; a page that continues the
						// previous day keeps counting from the last source row.
						if(listIndex.size() == 1) {//连续的day(不加入判断一日新闻多到一页加载不完，不会再次刷新)
							listIndex.add(0);
						} else {
							if(listIndex.get(listIndex.size() - 1) != -1) {
								listIndex.add(listIndex.get(listIndex.size() - 1) + 1);
							} else {
								listIndex.add(listIndex.get(listIndex.size() - 2) + 1);
							}
						}
					}
				}
				
				page++;
				mainListItemAdapter.notifyDataSetChanged();
			} 
			super.handleMessage(msg);
		}
	}; 
	
	boolean isMoving = false;
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible and no request is
				// running. ListThread checks isRequesting again, so a second thread started in the
				// gap does nothing.
				if(scrollState == SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == view.getCount()-1
						&& !isRequesting.get()) {
					new ListThread(page+1).start();
				} 
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// One is taken off any position above zero to line it up with list, matching the shift
			// in onItemClick.
			int truefirstVisibleItem = 0;
			if(firstVisibleItem>0){
				truefirstVisibleItem = firstVisibleItem-1;
			}else{
				truefirstVisibleItem = firstVisibleItem;
			}
			// Walks up to the header of the group that holds the top row, then finds the next
			// header. nextShow stays 0 when the current group is the last one.
			if(listIndex.size() > 0 && mainListItemAdapter != null) {
				// 向上查找当前分组的日期头
				while (listIndex != null
						&& listIndex.size() > truefirstVisibleItem
						&& listIndex.get(truefirstVisibleItem) != -1) {
					truefirstVisibleItem--;
				}
				int nextShow = 0;
				for (int i = truefirstVisibleItem + 1; i < listIndex.size()
						&& nextShow == 0; i++) {
					if (listIndex.get(i) == -1) {
						nextShow = i;
					}
				}
				boolean iscross=false;
				float position=0;
				// If the last row of the current group ends above the date bar's height, the bar
				// is pushed up along with it. Example: a row bottom at 30, a bar 50 high and a top
				// strip 100 high give y = 30 + 100 - 50 = 80, which is 20 above its resting y of
				// 100.
				if(mainListItemAdapter.getItemView(nextShow-1)!=null) {
					View itemView=mainListItemAdapter.getItemView(nextShow-1);
					if(itemView.getMeasuredHeight()+itemView.getY()<bg_daytop.getMeasuredHeight()){
						position = itemView.getMeasuredHeight()+itemView.getY()+bg_main_top.getMeasuredHeight()-bg_daytop.getMeasuredHeight();
						iscross=true;
					}
				}
				if(iscross){
					bg_daytop.setY(position);
					bg_main_top.bringToFront();//top总是置顶
					iv_top_shadow.bringToFront();
				}else{
					bg_daytop.setY(bg_main_top.getMeasuredHeight());
				}
				tv_day_daytop.setText(list.get(truefirstVisibleItem).getDay());
				tv_week_daytop.setText(list.get(truefirstVisibleItem).getWeek());
				bg_daytop.setVisibility(View.VISIBLE);
			} else {
				bg_daytop.setVisibility(View.INVISIBLE);
			}
			
			// When the first child sits exactly at the top, the bar is hidden even if the branch
			// above made it visible.
			if(listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0) {
				bg_daytop.setVisibility(View.INVISIBLE);
				
			}
		}
	};


	private PullAndLoadListView listView;
	private TextView tv_home_navi;
	private TextView tv_download_navi;
	private TextView tv_record_navi;
	private TextView tv_collect_navi;
	private TextView tv_setting_navi;
	private TextView tv_help_navi;
	public static int menuWidth = 220;
	private RelativeLayout bg;
	
	float downX = 0;
	float downY = 0;
	/**
	 * Shared by every ListThread, so at most one fetch runs at a time.
	 */
	private final AtomicBoolean isRequesting = new AtomicBoolean(false);
	/**
	 * Day of the last header added; null until a page-1 response with items arrives.
	 */
	private String earliestDay;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public static int windowWidth;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(MainActivity.this.menu.isMenuShowing()) {
				MainActivity.this.menu.showContent();
			} else {
				MainActivity.this.menu.showMenu();
			}

		} else if(keyCode==KeyEvent.KEYCODE_BACK) {
			// The negative button carries the confirm label and exits through ExitApplication. The
			// positive button carries the cancel label and only closes the dialog.
			new AlertDialog.Builder(this).setMessage("是否退出程序?").setNegativeButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ExitApplication.getInstance().exit();
						}
					}).setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Menu and Back are consumed, so the default Back handling never runs.
		return true;
	}
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Adapter positions run one ahead of list indexes, so position 0 and header rows (-1)
			// do nothing.
			position = position-1;
			if(position >= 0 && listIndex.size() > position && listIndex.get(position) != -1) {
				((TextView) view.getTag()).setTextColor(getResources().getColor(R.color.darkGray));
					// listIndex turns the row into a source index, so the count thread and the
					// intent get the same SourceEntity.
					new DoCountThread(listSourceEntity.get(listIndex.get(position)).getId(),1).start();
					Intent intent = new Intent(MainActivity.this, ContentActivity.class);
					intent.putExtra("sourceEntity", listSourceEntity.get(listIndex.get(position)));
					startActivity(intent);
				
			}
		}
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/** It is essential to unregister all listeners from the EventBus when your 
	 ** application is being destroyed to avoid any memory leaks (this includes 
	 ** anonymous inner classes!). **/
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	//tab为0表示全部
	public static int getTypeFromId(int checkedId) {
		// Ids not listed fall to default and keep ALL_TYPE.
		int newtype = CONST.ALL_TYPE;
		switch (checkedId) {
		case R.id.radio_all:
				newtype = CONST.ALL_TYPE;
			break;
			
		case R.id.radio_politics:
				newtype = CONST.POLITICS_TYPE;
			break;
			
		case R.id.radio_economic:
				newtype = CONST.ECONOMIC_TYPE;
			break;
			
		case R.id.radio_culture:
			newtype = CONST.CULTURE_TYPE;
			break;
			
		case R.id.radio_millitary:
				newtype = CONST.MILLITARY_TYPE;
			break;

		default:
			break;
		}
		return newtype;
	}
	//tab为0表示全部
	public static int getIdFromType(int type){
		// Reverse of getTypeFromId; types not listed give radio_all.
		int id=R.id.radio_all;
		switch (type) {
		case CONST.ALL_TYPE:
				id= R.id.radio_all;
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
	

	private View.OnClickListener naviClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				Intent intent = null;
			// Home leaves intent null, so tapping it only closes the menu.
			if(v == tv_home_navi) {
				// 已在首页，无需跳转
			} else if(v == tv_download_navi) {
				intent = new Intent(MainActivity.this, DownloadActivity.class);
			} else if(v == tv_record_navi) {
				intent = new Intent(MainActivity.this, RecordActivity.class);
			} else if(v == tv_collect_navi) {
				intent = new Intent(MainActivity.this, CollectActivity.class);
			} else if(v == tv_setting_navi) {
				intent = new Intent(MainActivity.this, SettingActivity.class);
			} else if(v == tv_help_navi) {
				intent = new Intent(MainActivity.this, HelpActivity.class);
			}
			if(intent != null) {
				startActivity(intent);
			}
			if(MainActivity.this.menu.isMenuShowing()) {
				MainActivity.this.menu.showContent();
			}
		}

	};
	
	float list_downX = 0;
	float list_downY = 0;
	
	private SlidingMenu menu;
	ImageView iv_navi_main;
	String appID = "YOUR_WECHAT_APP_ID";	
	//获取ListItemEntity
	class ListThread extends Thread {
		public ListThread(int page) {
			this.page = page;
		}

		/**
		 * Separate from the activity's page field, which it shadows inside this thread.
		 */
		int page;

		@Override
		public void run() {
			//防止短时间内多次刷新（网络访问异常）
			if(isRequesting.compareAndSet(false, true)) {
				String jsonString = HttpUtils.doGet(page);
				ReceiveEntity receiveEntity = JsonUtils
						.parseReceiveEntityFromJson(jsonString);
				// Page 1 goes to the handler that clears and rebuilds the list; every other page
				// is appended.
				if (page == 1) {
					listInitHandler.sendMessage(listInitHandler
							.obtainMessage(0, receiveEntity));
				} else {
					listPageHandler.sendMessage(listPageHandler.obtainMessage(
							0, receiveEntity));
				}
				// Released once the message is posted; the handler itself runs later on the main
				// thread.
				isRequesting.set(false);
			}
			super.run();
		}
	}
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
				@Override
				protected Void doInBackground(Void... params) {
					if (isCancelled()) {
						return null;
					}
						
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
				
				@Override
				protected void onCancelled() {
				}
			}
	
}
