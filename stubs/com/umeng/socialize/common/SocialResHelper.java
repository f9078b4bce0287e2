/*
 * Stand-in for the Umeng social SDK's SocialResHelper, which loads a picture of the share panel (a platform's icon)
 * from the network into a cache file and shows it, with only the members the app's decompiled
 * unnamed.ResourceLoadTask uses. Builder's obfuscated fields: a the context, b the view, c the address, d the
 * listener, e the picture shown when none loads, f, h and i unused here.
 */
package com.umeng.socialize.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SocialResHelper {

	public static boolean RESUTIL_V2_DUBUG = false;

	public enum FetchLocale {
		FETCH_FROM_NETWORK, FETCH_FROM_LOCALE_CACHE
	}

	public interface FetchListener {
		void onFetchStart(FetchLocale locale);
	}

	public static class Builder {
		public Context a;
		public ImageView b;
		public String c;
		public FetchListener d;
		public int e;
		public boolean f;
		public boolean h;
		public boolean i;

		/** Shows the loaded picture, or the default one when none loaded. */
		public static void a(Builder builder, Context context, ImageView view, Drawable drawable, boolean i,
				FetchListener listener, boolean f, boolean h, int defaultResource) {
			if (view == null) {
				return;
			}
			if (drawable != null) {
				view.setImageDrawable(drawable);
			} else if (defaultResource != 0) {
				view.setImageResource(defaultResource);
			}
		}
	}

	public static String a() {
		return "SocialResHelper";
	}

	/** The cache file of the address. */
	public static File getCachedFile(Context context, String url) throws IOException {
		if (url == null) {
			throw new IOException("no address");
		}
		return new File(context.getCacheDir(), "umeng_" + Integer.toHexString(url.hashCode()));
	}

	/** Downloads the address into its cache file, unless it is there. */
	public static void getResource(Context context, String url) {
		try {
			File file = getCachedFile(context, url);
			if (file.exists()) {
				return;
			}
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			android.util.Log.w(a(), e.toString());
		}
	}
}
