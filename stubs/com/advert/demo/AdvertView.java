/*
 * Stand-in for the advertising SDK's banner view (com.advert.demo.AdvertView): a plain banner area that follows
 * its host's lifecycle. No advertising network can be reached, so it has no banner to show and stays collapsed.
 */
package com.advert.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdvertView extends FrameLayout {

	private boolean resumed;

	private boolean destroyed;

	public AdvertView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/** The host is shown: banners may rotate. */
	public void onResume() {
		if (!destroyed) {
			resumed = true;
		}
	}

	/** The host is hidden: banners stop. */
	public void onPause() {
		resumed = false;
	}

	/** The host is gone: the banner view releases its content. */
	public void onDestroy() {
		resumed = false;
		destroyed = true;
		removeAllViews();
	}

	/**
	 * @return whether banners may rotate now
	 */
	public boolean isResumed() {
		return resumed;
	}
}
