/*
 * Enables the SwipeRefreshLayout only when the list is scrolled fully to the top, so a downward
 * swipe in the middle of the list scrolls the list instead of starting a refresh.
 */
package com.evdatix.zhufensuper.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/** 列表在最顶上时才允许下拉刷新 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

	private final SwipeRefreshLayout mSwipeView;

	public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
		mSwipeView = swipeView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		// Refresh is allowed only when item 0 is first and its top is not above the padding; with
		// padding 0, a top of -12 disables it. A list with no children counts as at the top.
		mSwipeView.setEnabled(firstVisibleItem == 0 && (first == null || first.getTop() >= view.getPaddingTop()));
	}
}
