/*
 * Stand-in for the kf5 support SDK's PauseOnScrollListener: UIL 1.8.6's PauseOnScrollListener
 * for a KF5ImageLoader (pauses loading while a list scrolls or flings, then hands the scroll
 * events on to the given listener).
 */
package com.kf5.support.imageloader.core.listener;

import android.widget.AbsListView;

import com.kf5.support.imageloader.core.KF5ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.assist.PauseOnScrollListener {

	public PauseOnScrollListener(KF5ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
	}
}
