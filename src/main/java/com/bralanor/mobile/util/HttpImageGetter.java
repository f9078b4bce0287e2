/*
 * Looks up each image source in an LRU map of bitmaps and, on a miss, downloads it before building
 * a drawable. The map is locked only for the get and the put, not during the download. Any failure
 * gives an empty zero-size drawable rather than an error.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image getter for {@link Html#fromHtml(String, Html.ImageGetter, Html.TagHandler)} that downloads the images of
 * <code>&lt;img&gt;</code> tags over HTTP, keeping the last ones in memory. It blocks while downloading, so HTML
 * with images is to be parsed off the UI thread.
 */
public class HttpImageGetter implements Html.ImageGetter {

	private static final int CACHE_SIZE = 20;

	private final Context context;

	/**
	 * Access order plus removeEldestEntry makes this an LRU cache: adding a 21st entry evicts the
	 * one read or written longest ago.
	 */
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	@Inject
	public HttpImageGetter(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public Drawable getDrawable(String source) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(source);
		}
		// Two threads missing the same source may both download it; the later put replaces the
		// earlier bitmap.
		if (bitmap == null) {
			bitmap = download(source);
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(source, bitmap);
				}
			}
		}
		Drawable drawable;
		if (bitmap != null) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			// nothing to show: an empty image keeps the text readable
			drawable = new ColorDrawable(0);
		}
		// ColorDrawable reports -1 as its intrinsic size, so it is clamped to zero and a failed
		// image takes no space.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 0,
				drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 0);
		return drawable;
	}

	private static Bitmap download(String source) {
		// Only http and https sources are fetched; relative or other-scheme sources get the empty
		// drawable.
		if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// Undecodable data yields null, which is never cached, so it is retried next time.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
