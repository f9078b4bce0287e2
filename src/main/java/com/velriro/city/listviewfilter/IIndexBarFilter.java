package com.velriro.city.listviewfilter;

/**
 * 索引条的回调：触摸到某个分组时通知列表
 */
public interface IIndexBarFilter {
	/**
	 * @param touchY   y of the touch, in the list's coordinates
	 * @param position list position of the section's title row
	 * @param text     the section's label
	 */
	void filterList(float touchY, int position, String text);
}
