package com.bralanor.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a user's cover image (through Universal Image Loader) and sets it as the background of a layout.
 */
public class BackgroundLoader {

	private final Context context;

	/** Owner id each layout was last bound to: a late image of an earlier owner is dropped. */
	private final Map<View, String> owners = new WeakHashMap<View, String>();

	@Inject
	public BackgroundLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Sets the cover image at the URL as the layout's background.
	 *
	 * @param layout layout to fill
	 * @param ownerId id of the user the cover belongs to
	 * @param url URL of the cover; nothing is loaded when empty
	 */
	public void bind(final LinearLayout layout, final String ownerId, String url) {
		if (layout == null) {
			return;
		}
		owners.put(layout, ownerId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		loader.loadImage(url, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				String owner = owners.get(layout);
				if (bitmap != null && (owner == null ? ownerId == null : owner.equals(ownerId))) {
					layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), bitmap));
				}
			}
		});
	}
}
