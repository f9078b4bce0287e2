/*
 * Stand-in for the kf5 support SDK's SupportImageLoaderConfiguration: wraps the configuration of
 * the served Universal Image Loader 1.8.6 (ImageLoaderConfiguration, a final class).
 */
package com.kf5.support.imageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SupportImageLoaderConfiguration {

	private final ImageLoaderConfiguration configuration;

	private SupportImageLoaderConfiguration(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	/** UIL's default configuration (memory and disc cache, default downloader) for the context. */
	public static SupportImageLoaderConfiguration createDefault(Context context) {
		return new SupportImageLoaderConfiguration(ImageLoaderConfiguration.createDefault(context));
	}

	ImageLoaderConfiguration getConfiguration() {
		return configuration;
	}
}
