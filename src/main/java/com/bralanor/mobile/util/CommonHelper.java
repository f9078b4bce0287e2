package com.bralanor.mobile.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short hints to the user.
 */
public class CommonHelper {

	private CommonHelper() {
	}

	/**
	 * Shows a short hint in the middle of the screen, on the activity's UI thread.
	 */
	public static void display(final Activity activity, final String message) {
		if (activity == null || TextUtils.isEmpty(message)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
