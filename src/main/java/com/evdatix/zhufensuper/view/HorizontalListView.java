/*
 * Lays out every adapter item side by side from left to right, shifted left by a scroll offset
 * that drag gestures change. A scroll or a data change only requests layout; onLayout then throws
 * away all children, asks the adapter for fresh views without reuse, measures each at its own
 * width and the full view height, and records the total content width that bounds the next scroll.
 * A tap is matched to a child by its horizontal bounds and reported through performItemClick.
 */
package com.evdatix.zhufensuper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** 横向滚动的列表：把 Adapter 的每一项从左到右排开，手指左右拖动，点一项回调 OnItemClickListener */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mOffset; // 向左滚过的距离
	/**
	 * Sum of all item widths from the last layout; 0 until the first one, which keeps the offset
	 * at 0.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Clamps the offset to 0 through content width minus view width, e.g. content 900
				// and view 400 allow 0 to 500; content narrower than the view always gives 0.
				mOffset = Math.max(0, Math.min(mOffset + (int) distanceX, mContentWidth - getWidth()));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// All items are laid out as children in adapter order, so child index i is
					// adapter position i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null here.
		mAdapter.registerDataSetObserver(mObserver);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are rebuilt on every pass, so adapter views are never reused.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		// The first item starts at minus the offset, e.g. offset 120 puts its left edge at -120.
		int x = -mOffset;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			addViewInLayout(child, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT), true);
			// UNSPECIFIED lets each item choose its own width, while the height is forced to the
			// view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// Adds the offset back so the stored value is the sum of item widths, e.g. x ending at 780
		// with offset 120 gives 900.
		mContentWidth = x + mOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
