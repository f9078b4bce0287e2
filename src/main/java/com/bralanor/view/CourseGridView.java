/*
 * A grid view that measures tall enough to show all its rows at once instead of scrolling itself.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CourseGridView extends GridView {

    public CourseGridView(Context context) {
        super(context);
    }

    public CourseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 计算高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST with it
        // lets the grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
