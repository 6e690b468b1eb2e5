/*
 * Pull-to-refresh runs through onTouchEvent. A down press is remembered only when the stored
 * firstItemIndex is 0. A move past PULL_DISTANCE changes the header to 松开刷新. A release past that
 * distance starts a refresh, which stays locked until onRefreshComplete clears the flag and
 * restores the text. Every event is still passed on to ListView's own handling.
 */
package com.melreren.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row at position 0. The header is not selectable, so a
 * tap on it opens nothing. A pull down while the first visible row is the top calls onRefresh.
 */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Measured in the same raw pixels as MotionEvent.getY, with no density scaling.
	 */
	private static final int PULL_DISTANCE = 60;
	private TextView header;
	private OnRefreshListener refreshListener;
	/**
	 * Set from outside through setFirstItemIndex. The view does not track scrolling itself, so its
	 * owner must keep this value current.
	 */
	private int firstItemIndex;
	/**
	 * -1 means no pull is under way. Any value of 0 or more is the y of a press made while the
	 * list was at its top.
	 */
	private float downY = -1;
	private boolean isRefreshing = false;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = firstItemIndex == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !isRefreshing && event.getY() - downY > PULL_DISTANCE) {
				header.setText("松开刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: a press at y=100 released at 170 gives 70, which is over 60, so the list
			// refreshes; a release at 150 gives 50 and does not.
			if (downY >= 0 && !isRefreshing && event.getY() - downY > PULL_DISTANCE) {
				isRefreshing = true;
				header.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
