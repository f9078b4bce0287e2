package com.bralanor.mobile.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * View and screen helpers.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Shows the view, or removes it from the layout.
	 *
	 * @param view may be null
	 * @param gone true for {@link View#GONE}, false for {@link View#VISIBLE}
	 * @return the view
	 */
	public static <V extends View> V setGone(V view, boolean gone) {
		if (view != null) {
			if (gone) {
				if (view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
				}
			} else if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * @return width of the activity's display in pixels
	 */
	public static int getScreenWidthPixels(Activity activity) {
		return metrics(activity).widthPixels;
	}

	/**
	 * @return height of the activity's display in pixels
	 */
	public static int getScreenHeightPixels(Activity activity) {
		return metrics(activity).heightPixels;
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
