package com.velriro.city.listviewfilter;

import android.view.View;

/**
 * 置顶分组标题的数据来源（由列表的适配器实现）
 */
public interface IPinnedHeader {
	/**
	 * @param position the first visible list position
	 * @return 0 header gone, 1 header visible, 2 header pushed up by the next section
	 */
	int getPinnedHeaderState(int position);

	/**
	 * Puts the label of the section of position into the header view.
	 */
	void configurePinnedHeader(View header, int position);
}
