/*
 * Stand-in for the kf5 support SDK's KF5ImageLoader: the served Universal Image Loader 1.8.6
 * (ImageLoader) with a singleton of its own, apart from the one the rest of the app uses. It
 * initialises itself with the default configuration on first use, since some callers never call
 * init; pause and resume (called by PauseOnScrollListener) wait for that.
 */
package com.kf5.support.imageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class KF5ImageLoader extends ImageLoader {

	private static volatile KF5ImageLoader instance;

	protected KF5ImageLoader() {
	}

	public static KF5ImageLoader getInstance() {
		if (instance == null) {
			synchronized (KF5ImageLoader.class) {
				if (instance == null) {
					instance = new KF5ImageLoader();
				}
			}
		}
		return instance;
	}

	/** A second call keeps the first configuration, as in UIL. */
	public void init(SupportImageLoaderConfiguration configuration) {
		init(configuration.getConfiguration());
	}

	/** Accepts http(s)://, file://, content://, assets:// and drawable://<resId> URIs. */
	@Override
	public void displayImage(String uri, ImageView imageView) {
		if (!isInited()) {
			init(SupportImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		super.displayImage(uri, imageView);
	}

	@Override
	public void pause() {
		if (isInited()) {
			super.pause();
		}
	}

	@Override
	public void resume() {
		if (isInited()) {
			super.resume();
		}
	}
}
