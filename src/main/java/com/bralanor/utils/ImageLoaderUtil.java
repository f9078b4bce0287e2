package com.bralanor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows images from URLs (also "file://" and "drawable://") through Universal Image Loader, cached in memory
 * and on disc. The loader is set up on first use.
 */
public class ImageLoaderUtil {

	private ImageLoaderUtil() {
	}

	private static synchronized ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	public static void load(Context context, String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();
		loader(context).displayImage(url, imageView, options);
	}

	/**
	 * @param defaultImage drawable shown while loading, for an empty URL and when loading fails
	 */
	public static void load(Context context, String url, int defaultImage, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisc(true).build();
		loader(context).displayImage(url, imageView, options);
	}
}
