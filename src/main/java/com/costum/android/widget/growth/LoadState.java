/*
 * Load-state codes for list data: 0 means idle and 1 means loading.
 */
package com.costum.android.widget.growth;

public interface LoadState {
    // 列表数据加载状态
    public static final int LOADSTATE_IDLE = 0;
    public static final int LOADSTATE_LOADING = 1;
}
