/*
 * Stand-in for the HorizontalListView library, which is not served: an AdapterView that lays its
 * adapter's rows out side by side, scrolls them sideways and reports a tap on a row.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private float lastX;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	@Override
	public View getSelectedView() {
		// This stub keeps no selection: getSelectedView always gives null and setSelection ignores
		// its argument, while the library tracks a selected index.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Makes one child per row of the adapter, each reporting its taps as an item click. */
	private void populate() {
		removeAllViewsInLayout();
		scrollTo(0, 0);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			// Each row gets a new view (null convertView) with no recycling, unlike the library,
			// and scrolling only follows the finger, with no fling.
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** Moves the rows sideways with a finger, within the width they take. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int content = getChildCount() == 0 ? 0
					: getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
			int max = Math.max(0, content - getWidth());
			int x = Math.round(getScrollX() + lastX - event.getX());
			scrollTo(Math.max(0, Math.min(max, x)), 0);
		}
		lastX = event.getX();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE;
	}
}
