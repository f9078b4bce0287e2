package com.bralanor.mobile.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.inject.Inject;

/**
 * Loader of the thumbnails of timeline attachments, handed to the timeline adapters; one is shared by the app.
 */
public class ThumbnailLoader {

	private static ThumbnailLoader instance;

	private final Context context;

	/**
	 * @param context any context; the loader keeps the application context
	 */
	@Inject
	public ThumbnailLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * @return the loader shared by the app
	 */
	public static synchronized ThumbnailLoader getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new ThumbnailLoader(activity);
		}
		return instance;
	}
}
