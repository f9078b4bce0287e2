package com.bralanor.mobile.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.User;
import com.google.inject.Inject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows avatars and icons from URLs in image views, through the app's image loader, with the default avatar
 * while loading and when there is no URL.
 */
public class AvatarLoader {

	private static AvatarLoader instance;

	private final Context context;

	/** Key of the icon each view shows. */
	private final Map<ImageView, String> iconKeys = new WeakHashMap<ImageView, String>();

	/**
	 * @param context any context; the loader keeps the application context
	 */
	@Inject
	public AvatarLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * @return the loader shared by the app
	 */
	public static synchronized AvatarLoader getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new AvatarLoader(activity);
		}
		return instance;
	}

	/**
	 * Shows the avatar at the URL.
	 */
	public void bind(ImageView view, String url) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(R.drawable.default_avatar);
			return;
		}
		ImageLoaderUtil.load(context, url, R.drawable.default_avatar, view);
	}

	/**
	 * Shows the user's avatar, served at API/{id}/pic.
	 */
	public void bind(ImageView view, User user) {
		if (user == null) {
			bind(view, (String) null);
			return;
		}
		bind(view, PropertiesConfig.getApiUrl() + "/" + user.getId() + "/pic");
	}

	/**
	 * Shows a function icon. The key (one per icon state) is kept on the view, so that a view already showing
	 * that icon is not loaded again.
	 */
	public void bindFunctionIcon(ImageView view, String key, String url) {
		if (view == null) {
			return;
		}
		if (key != null && key.equals(iconKeys.get(view))) {
			return;
		}
		iconKeys.put(view, key);
		if (TextUtils.isEmpty(url)) {
			view.setImageDrawable(null);
			return;
		}
		ImageLoaderUtil.load(context, url, view);
	}
}
