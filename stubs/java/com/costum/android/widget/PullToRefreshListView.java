/* Stand-in for the PullToRefreshListView UI library: a ListView with a refresh header row at
 * position 0 (not selectable, so positions of the app's rows start at 1). Pulling down at the top of
 * the list and letting go calls OnRefreshListener.onRefresh(); onRefreshComplete() puts the header
 * back at rest. The header row has no height at rest and shows its text while a refresh runs. */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final int PULL_THRESHOLD_PX = 60;

	private TextView headerText;
	private OnRefreshListener onRefreshListener;
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		FrameLayout header = new FrameLayout(context);
		headerText = new TextView(context);
		headerText.setText(TEXT_PULL);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Starts a refresh, as a pull down at the top does. */
	public void onRefresh() {
		headerText.setText(TEXT_REFRESHING);
		headerText.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		headerText.setText(TEXT_PULL);
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Any drag over 60 px that starts and ends at the top refreshes; the header does not
			// follow the finger as in the library.
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_THRESHOLD_PX) {
				onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
