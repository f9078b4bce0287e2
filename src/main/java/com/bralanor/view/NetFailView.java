/*
 * Panel that shows a network-failure or no-data image as its background. init sizes the panel and
 * hides it; setNetFail and setNoData choose the background and show it.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;

public class NetFailView extends LinearLayout {
	/**
	 * init keeps the panel's height to width ratio at 527 : 640.
	 */
	private final static int baseWidth = 640;
	private final static int baseHeight = 527;

	private final static int noNetBackground = R.drawable.no_net_bg;
	private final static int noDataBackground = R.drawable.no_data_bg;

	public NetFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, Display display) {
		// Example: on a 1080px-wide display where 20dp is 60px, width is 1020 and height is 1020 *
		// 527 / 640 = 839 after integer division. The RelativeLayout params expect a
		// RelativeLayout parent.
		int width = display.getWidth() - DensityUtil.dip2px(context, 20);
		int height = width * baseHeight / baseWidth;

		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setVisibility(View.GONE);
	}

	public void setVisible(boolean isVisible) {
		setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setNetFail() {
		setBackgroundResource(noNetBackground);
		setVisible(true);
	}

	public void setNoData() {
		setBackgroundResource(noDataBackground);
		setVisible(true);
	}
}
