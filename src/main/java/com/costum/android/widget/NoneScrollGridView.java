/*
 * Grid view that asks for unbounded height when it is measured, so it lays out all rows at full
 * height instead of scrolling them.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridView;

public class NoneScrollGridView extends GridView {
	
	public NoneScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NoneScrollGridView(Context context) {
		super(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, and AT_MOST lets the grid
		// grow to fit its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		Log.i("NoneScrollGridView", "expandSpec = " + expandSpec);
		Log.i("NoneScrollGridView", "heightMeasureSpec = " + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
