/*
 * Callback that receives changes in the list's scroll state, such as idle, touch scrolling or
 * flinging.
 */
package com.cyvelix.api;

import android.widget.AbsListView;

/**
 * 列表滚动状态回调（RefreshListView 转发 AbsListView.OnScrollListener.onScrollStateChanged）
 */
public interface onScrollState {
	void onScrollStateChanged(AbsListView view, int scrollState);
}
