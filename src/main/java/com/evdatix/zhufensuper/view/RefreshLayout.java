/*
 * Adds load-more to swipe refresh: it records where a touch went down and, on release, fires
 * onLoad when the finger moved up by at least the touch slop while the first ListView child shows
 * its last adapter row. isLoading then blocks further loads until the owner calls
 * setLoading(false). The list is found on layout, so no load can fire before the first layout.
 */
package com.evdatix.zhufensuper.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/** 下拉刷新之外，在列表最后一行向上拖时回调 OnLoadListener.onLoad()（加载更多） */
public class RefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private final int mTouchSlop;
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading;
	private float mYDown;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search stops once a list is found, so later layouts keep the first ListView child.
		for (int i = 0; mListView == null && i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ListView) {
				mListView = (ListView) child;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mYDown = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && canLoad(mYDown - event.getRawY())) {
			// Set before the callback, so another release during the load fires nothing.
			setLoading(true);
			mOnLoadListener.onLoad();
		}
		// Every event still reaches the base class, so pull-to-refresh keeps working.
		return super.dispatchTouchEvent(event);
	}

	/** 向上拖过一定距离、列表已到最后一行、不在加载中 */
	private boolean canLoad(float dragUp) {
		return mOnLoadListener != null && !isLoading && dragUp >= mTouchSlop && mListView != null
				&& mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}
}
