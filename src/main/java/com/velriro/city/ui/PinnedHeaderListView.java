/*
 * The owner passes in the three overlay views, and onMeasure and onLayout size and place each of
 * them after the list's own pass. Touches reach IndexBarView, which calls filterList with the
 * touch y, a list position and a section title. filterList retitles the preview, places it again
 * and scrolls with setSelection. configureHeaderView asks the IPinnedHeader adapter for the given
 * row's pinned state, then lays out, fills and shows or hides the header to match.
 */
package com.velriro.city.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velriro.city.R;
import com.velriro.city.listviewfilter.IIndexBarFilter;
import com.velriro.city.listviewfilter.IPinnedHeader;

/**
 * 带置顶分组标题、右侧字母索引条和字母预览的列表。The three views are not children: the list
 * measures, lays out and draws them itself above its rows. The adapter must implement
 * IPinnedHeader. Touches go to the index bar first; while it takes them the preview shows the
 * touched letter and the list jumps to that section.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
	private IPinnedHeader pinnedHeaderAdapter;
	private View pinnedHeaderView;
	private int pinnedHeaderWidth;
	private int pinnedHeaderHeight;
	/**
	 * Set by configureHeaderView and read by dispatchDraw; it stays false until the adapter
	 * reports state 1 or 2.
	 */
	private boolean pinnedHeaderVisible = false;

	private IndexBarView indexBarView;
	private int indexBarWidth;
	private int indexBarMargin;

	private View previewView;
	private int previewWidth;
	private int previewHeight;
	private boolean previewVisible = false;
	/**
	 * The last y passed to filterList, in this list's coordinates; layoutPreview centres the
	 * preview on it.
	 */
	private float touchY;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter that does not implement IPinnedHeader throws ClassCastException here, before
		// ListView ever sees it.
		pinnedHeaderAdapter = (IPinnedHeader) adapter;
		super.setAdapter(adapter);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;
		if (pinnedHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setIndexBarView(IndexBarView view) {
		indexBarMargin = (int) getResources().getDimension(R.dimen.index_bar_view_margin);
		indexBarView = view;
		requestLayout();
	}

	public void setPreviewView(View view) {
		// There is no requestLayout here, so previewWidth and previewHeight keep their old values
		// until the next onMeasure or filterList.
		previewView = view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
			pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
		}
		if (indexBarView != null) {
			measureChild(indexBarView, widthMeasureSpec, heightMeasureSpec);
			indexBarWidth = indexBarView.getMeasuredWidth();
		}
		if (previewView != null) {
			measureChild(previewView, widthMeasureSpec, heightMeasureSpec);
			previewWidth = previewView.getMeasuredWidth();
			previewHeight = previewView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
		if (indexBarView != null) {
			// The bar is right-aligned with indexBarMargin on its right, top and bottom; with
			// width 480, margin 10 and bar width 30 it spans x 440 to 470.
			indexBarView.layout(getMeasuredWidth() - indexBarMargin - indexBarWidth, indexBarMargin,
					getMeasuredWidth() - indexBarMargin, getMeasuredHeight() - indexBarMargin);
		}
		layoutPreview();
	}

	/**
	 * The preview sits left of the index bar, centred on the touch.
	 */
	private void layoutPreview() {
		if (previewView != null && indexBarView != null) {
			// With touchY 300 and previewHeight 80 the preview gets top 260 and bottom 340, and
			// its right edge touches the bar's left edge.
			int top = (int) touchY - previewHeight / 2;
			previewView.layout(indexBarView.getLeft() - previewWidth, top, indexBarView.getLeft(), top + previewHeight);
		}
	}

	/**
	 * 按第一个可见行设置置顶标题的文字和位置
	 */
	public void configureHeaderView(int position) {
		if (pinnedHeaderView == null || pinnedHeaderAdapter == null) {
			return;
		}
		// State 1 pins the header flat at the top, state 2 lets the next title row push it up, and
		// any other value hides it.
		switch (pinnedHeaderAdapter.getPinnedHeaderState(position)) {
		case 1:
			if (pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			}
			pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView, position);
			pinnedHeaderVisible = true;
			break;
		case 2:
			// pushed up by the next section's title row
			View firstView = getChildAt(0);
			int y = 0;
			if (firstView != null && firstView.getBottom() < pinnedHeaderView.getHeight()) {
				// With header height 40 and a first row whose bottom is at 25, y is -15, so the
				// header is laid out from -15 to 25 and its lower edge follows that row.
				y = firstView.getBottom() - pinnedHeaderView.getHeight();
			}
			if (pinnedHeaderView.getTop() != y) {
				pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
			}
			pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView, position);
			pinnedHeaderVisible = true;
			break;
		default:
			pinnedHeaderVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlays are drawn after super.dispatchDraw so they lie over the rows, in the order
		// header, bar, preview, which leaves the preview on top.
		super.dispatchDraw(canvas);
		if (pinnedHeaderView != null && pinnedHeaderVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
		if (indexBarView != null) {
			drawChild(canvas, indexBarView, getDrawingTime());
		}
		if (previewView != null && previewVisible) {
			drawChild(canvas, previewView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A true return means the bar owns the gesture, so the list does not scroll; once it
		// returns false, as on ACTION_UP, the preview is hidden and ListView gets the event.
		if (indexBarView != null && indexBarView.onTouchEvent(ev)) {
			previewVisible = true;
			invalidate();
			return true;
		}
		if (previewVisible) {
			previewVisible = false;
			invalidate();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void filterList(float touchY, int position, String text) {
		this.touchY = touchY;
		if (previewView instanceof TextView) {
			((TextView) previewView).setText(text);
		}
		// measure again: the text may have changed the preview's size
		if (previewView != null) {
			measureChild(previewView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
			previewWidth = previewView.getMeasuredWidth();
			previewHeight = previewView.getMeasuredHeight();
			layoutPreview();
		}
		setSelection(position);
	}
}
