/*
 * A two-column staggered grid: populate pulls every item view from the adapter into items, and
 * reruns whenever the adapter's observer fires. onMeasure drops each item into the column that is
 * shortest so far to get contentHeight, and onLayout repeats the same shortest-column walk to
 * place them. So both passes must visit items in the same order and skip the same GONE views.
 * Scrolling moves the view's own scrollY, driven by drags in onTouchEvent and by flings of the
 * OverScroller polled in computeScroll. checkLoadmore runs after every layout and scroll change,
 * and loadmoreNotified limits it to one onLoadmore per data change.
 */
package com.bralanor.android.widget.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling grid of an adapter's views in columns of equal width, each item placed at the bottom of
 * the shortest column, so items of different heights pack without gaps (a "staggered" grid). A footer view may
 * follow the items. When the grid is scrolled to its end (or its items do not fill it), the
 * {@link OnLoadmoreListener} is told, once per change of the adapter's data.
 */
public class StaggeredGridView extends ViewGroup {

	/** Told when the end of the grid is reached. */
	public interface OnLoadmoreListener {
		/**
		 * Runs later on the UI thread's queue, posted by checkLoadmore, never inside layout or a
		 * scroll callback.
		 */
		void onLoadmore();
	}

	/**
	 * onMeasure, onLayout and columnWidth all size their column arrays and gaps from this count.
	 */
	private static final int COLUMN_COUNT = 2;

	/**
	 * A gap of 4dp in pixels: left and right of each column, between columns, above the first row
	 * and below each item. For example, density 2 gives 8px.
	 */
	private final int itemMargin;

	/**
	 * A vertical move must pass this many pixels before a touch becomes a drag.
	 */
	private final int touchSlop;

	/**
	 * A release slower than this, in pixels per second, does not fling.
	 */
	private final int minFlingVelocity;

	/**
	 * Caps the velocity measured on release, so flings have a bounded speed.
	 */
	private final int maxFlingVelocity;

	/**
	 * Runs flings; computeScroll reads its current y each frame.
	 */
	private final OverScroller scroller;

	private ListAdapter adapter;

	/**
	 * Any change or invalidation of the data rebuilds the item views and re-arms load-more through
	 * populate.
	 */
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

	/** The views of the adapter's items, by position. */
	private final List<View> items = new ArrayList<View>();

	/**
	 * Kept as the last child, because the addView override inserts items before it.
	 */
	private View footerView;

	private OnLoadmoreListener loadmoreListener;

	/** Whether the listener has been told since the data last changed. */
	private boolean loadmoreNotified;

	/**
	 * Height of all content, with paddings and the footer, set in onMeasure. maxScroll, the
	 * scrollbar range and checkLoadmore read it.
	 */
	private int contentHeight;

	/**
	 * Obtained on the first tracked event, then recycled and cleared on up or cancel.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Y of the last handled event, the reference for the next drag step.
	 */
	private float lastY;

	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent. It is true once a move passes touchSlop,
	 * or when a down lands during a fling.
	 */
	private boolean dragging;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// 4dp converted to pixels; the cast truncates the fraction.
		itemMargin = (int) (4 * getResources().getDisplayMetrics().density);
		scroller = new OverScroller(context);
		setVerticalScrollBarEnabled(true);
		// ViewGroups skip their own drawing by default; clearing the flag lets the view's draw
		// pass run.
		setWillNotDraw(false);
	}

	/**
	 * Shows the adapter's items.
	 */
	public void setAdapter(ListAdapter adapter) {
		// Detaching the old adapter stops its later changes from rebuilding this grid.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Only item views are removed; the footer stays.
		for (View item : items) {
			removeView(item);
		}
		items.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the top. With items emptied, populate gets a fresh view for each
		// position.
		scrollTo(0, 0);
		populate();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the view shown below all items (e.g. a "loading" row); null removes it.
	 */
	public void setFooterView(View view) {
		// A previous footer is removed first, so at most one footer is a child.
		if (footerView != null) {
			removeView(footerView);
		}
		footerView = view;
		if (view != null) {
			addView(view);
		}
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		this.loadmoreListener = listener;
	}

	/**
	 * @return whether the grid shows its top
	 */
	public boolean isAtTop() {
		// Scroll positions are clamped at 0, so this is true only at the very top.
		return getScrollY() <= 0;
	}

	/**
	 * @return whether the grid shows its end
	 */
	public boolean isAtBottom() {
		// maxScroll is 0 when the content fits, so a short grid is at its top and its bottom at
		// once.
		return getScrollY() >= maxScroll();
	}

	/**
	 * Gets the views of all items from the adapter, reusing the view each position had.
	 */
	private void populate() {
		// A null adapter counts as 0 items, so the loop below removes every item view.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < items.size() ? items.get(i) : null;
			// The position's old view goes in as convertView. If the adapter hands it back, the
			// children stay as they are.
			View view = adapter.getView(i, old, this);
			if (view != old) {
				if (old != null) {
					removeView(old);
					// The new view replaces the old one at the same position in items and at the
					// same child index.
					items.set(i, view);
				} else {
					items.add(view);
				}
				// Index i keeps child order equal to items order. When i is past the end, the
				// override puts the view before the footer.
				addView(view, i);
			}
		}
		// Surplus views are dropped from the end; for example, 10 views and a count of 7 removes
		// those at 9, 8 and 7.
		while (items.size() > count) {
			removeView(items.remove(items.size() - 1));
		}
		// Re-arms load-more for the new data.
		loadmoreNotified = false;
		requestLayout();
		invalidate();
	}

	/**
	 * Every addView overload passes through here. An item with index -1 or past the end lands just
	 * before the footer; for example, with the footer at 5 of 6 children, it goes to 5 and the
	 * footer moves to 6.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// items go before the footer
		if (footerView != null && child != footerView && (index < 0 || index >= getChildCount())) {
			index = indexOfChild(footerView);
		}
		super.addView(child, index, params);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params wrap their height. onMeasure still forces the column width
		// on them.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int columnWidth(int width) {
		// For example, width 720, no padding and margin 8: 720 - 3*8 = 696, so each column is 348.
		// A negative result becomes 0.
		int inner = width - getPaddingLeft() - getPaddingRight() - (COLUMN_COUNT + 1) * itemMargin;
		return Math.max(0, inner / COLUMN_COUNT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every item gets the same exact width. The unspecified height lets each item be as tall
		// as it wants.
		int columnSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int[] columns = new int[COLUMN_COUNT];
		for (View item : items) {
			if (item.getVisibility() == GONE) {
				continue;
			}
			item.measure(columnSpec, free);
			// Ties go to the lower index, so with {100, 100} the item goes to column 0.
			int column = shortest(columns);
			// A column's height includes the margin below each of its items.
			columns[column] += item.getMeasuredHeight() + itemMargin;
		}
		// The top margin is added once, since bottom margins are already in the columns. For
		// example, columns {400, 520} with margin 8 give 528 before padding and the footer.
		int height = getPaddingTop() + itemMargin + tallest(columns) + getPaddingBottom();
		if (footerView != null && footerView.getVisibility() != GONE) {
			// The footer spans the whole inner width, not one column.
			int footerWidth = MeasureSpec.makeMeasureSpec(
					Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
			footerView.measure(footerWidth, free);
			height += footerView.getMeasuredHeight();
		}
		// Stored before the measured size is chosen, so it reflects the content, not the view's
		// size.
		contentHeight = height;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// UNSPECIFIED takes the content height, AT_MOST the smaller of the two, EXACTLY the given
		// size; any surplus content is reached by scrolling.
		int measured = mode == MeasureSpec.UNSPECIFIED ? height
				: mode == MeasureSpec.AT_MOST ? Math.min(height, MeasureSpec.getSize(heightMeasureSpec))
						: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, measured);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same width rule as onMeasure, so positions match the measured sizes.
		int columnWidth = columnWidth(r - l);
		int[] columns = new int[COLUMN_COUNT];
		int top = getPaddingTop() + itemMargin;
		for (View item : items) {
			if (item.getVisibility() == GONE) {
				continue;
			}
			int column = shortest(columns);
			// For example, column 1 with no padding, margin 8 and width 348: 8 + 1*(348+8) = 364.
			int left = getPaddingLeft() + itemMargin + column * (columnWidth + itemMargin);
			int itemTop = top + columns[column];
			item.layout(left, itemTop, left + columnWidth, itemTop + item.getMeasuredHeight());
			columns[column] += item.getMeasuredHeight() + itemMargin;
		}
		if (footerView != null && footerView.getVisibility() != GONE) {
			// The footer sits below the tallest column, at the left padding.
			int footerTop = top + tallest(columns);
			footerView.layout(getPaddingLeft(), footerTop, getPaddingLeft() + footerView.getMeasuredWidth(),
					footerTop + footerView.getMeasuredHeight());
		}
		// After the data shrinks, the old scroll may exceed the new range, so it is pulled back.
		if (getScrollY() > maxScroll()) {
			scrollTo(0, maxScroll());
		}
		// Checking here also covers content shorter than the view, where no scroll ever happens.
		checkLoadmore();
	}

	/**
	 * Strict < keeps the first minimum.
	 */
	private static int shortest(int[] columns) {
		int index = 0;
		for (int i = 1; i < columns.length; i++) {
			if (columns[i] < columns[index]) {
				index = i;
			}
		}
		return index;
	}

	private static int tallest(int[] columns) {
		int max = 0;
		for (int column : columns) {
			max = Math.max(max, column);
		}
		return max;
	}

	/**
	 * Zero when the content fits in the view.
	 */
	private int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * Tells the listener when the end is in view and there are items.
	 */
	private void checkLoadmore() {
		// Returns early when there is no listener, it was already told for this data, there are no
		// items, or the view has no height yet.
		if (loadmoreListener == null || loadmoreNotified || items.isEmpty() || getHeight() == 0) {
			return;
		}
		// The trigger line ignores the footer and one margin. For example, height 800,
		// contentHeight 1900, footer 80, margin 8: it fires once scrollY reaches 1012 (1012 + 800
		// >= 1812).
		int footer = footerView != null && footerView.getVisibility() != GONE ? footerView.getHeight() : 0;
		if (getScrollY() + getHeight() >= contentHeight - footer - itemMargin) {
			// Set before posting, so further scroll events do not post again.
			loadmoreNotified = true;
			// Posted, so a listener that changes the adapter does it after the current layout or
			// scroll returns. The listener is read again because it may be cleared by then.
			post(new Runnable() {

				@Override
				public void run() {
					if (loadmoreListener != null) {
						loadmoreListener.onLoadmore();
					}
				}
			});
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkLoadmore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A down during a running fling is taken as a drag at once and stops the fling.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			trackVelocity(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// On crossing touchSlop, lastY is reset to the current point, so scrolling starts
			// without a jump.
			if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
			}
			trackVelocity(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			recycleVelocity();
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event, the down included, feeds the tracker.
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			scroller.forceFinished(true);
			// Returning true claims the gesture, so later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A positive dy means the finger moved up, which scrolls the content down.
			float dy = lastY - ev.getY();
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Stops parents from intercepting the rest of the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				scrollTo(0, clamp(getScrollY() + (int) dy));
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && velocityTracker != null) {
				// Units of 1000 give pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Velocity is negated because a downward finger moves toward the top. The
					// fling is bounded to 0..maxScroll.
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					// Schedules computeScroll for the next frame.
					postInvalidateOnAnimation();
				}
			}
			dragging = false;
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			recycleVelocity();
			return true;
		}
		// Other actions, such as extra pointers, get the default handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Clamped again in case the content shrank mid-fling. It reposts until the scroller
			// finishes.
			scrollTo(0, clamp(scroller.getCurrY()));
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		// Range, offset and extent together size the scrollbar thumb.
		return contentHeight;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// A negative direction asks about scrolling up.
		return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll();
	}

	private int clamp(int y) {
		return Math.max(0, Math.min(y, maxScroll()));
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			// Obtained from the platform pool; recycleVelocity returns it.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			// Cleared so the next gesture obtains a fresh tracker.
			velocityTracker = null;
		}
	}
}
