package com.bralanor.mobile.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts from any thread, on the activity's UI thread.
 */
public class ToastUtils {

	private ToastUtils() {
	}

	/**
	 * Shows a message; nothing for an empty one.
	 */
	public static void show(final Activity activity, final String message) {
		if (activity == null || TextUtils.isEmpty(message)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows a message given by its string resource.
	 */
	public static void show(final Activity activity, final int resId) {
		if (activity == null) {
			return;
		}
		show(activity, activity.getString(resId));
	}
}
