/*
 * Callback that receives the list's scroll position, forwarded from the AbsListView onScroll
 * event.
 */
package com.cyvelix.api;

import android.widget.AbsListView;

/**
 * 列表滚动回调（RefreshListView 转发 AbsListView.OnScrollListener.onScroll）
 */
public interface onScrollChange {
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
