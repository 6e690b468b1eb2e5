/* Stand-in for the PullAndLoadListView UI library: a PullToRefreshListView that also calls
 * OnLoadMoreListener.onLoadMore() when its last row comes into view (once for each new row count).
 * The scroll listener the app sets with setOnScrollListener keeps getting every scroll callback. */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PullAndLoadListView extends PullToRefreshListView {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private AbsListView.OnScrollListener appScrollListener;
	private int loadedAtCount = -1;
	private final AbsListView.OnScrollListener ownScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (appScrollListener != null) {
				appScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (appScrollListener != null) {
				appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// Only rows beyond the refresh header count as content.
			if (onLoadMoreListener != null && totalItemCount > getHeaderViewsCount()
					&& firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount != loadedAtCount) {
				// Guarded by row count, not by the library's flag that onLoadMoreComplete clears,
				// so an end that adds no rows never loads again.
				loadedAtCount = totalItemCount;
				onLoadMoreListener.onLoadMore();
			}
		}
	};

	public PullAndLoadListView(Context context) {
		super(context);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(ownScrollListener);
	}

	/** Keeps the app's listener; the list's own listener forwards every callback to it. */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		appScrollListener = listener;
		// Setting it again reports the current scroll position, as a plain ListView does for a new listener.
		super.setOnScrollListener(ownScrollListener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}
}
