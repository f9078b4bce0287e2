package com.bralanor.utils;

import android.content.Context;

/**
 * Converts density-independent pixels.
 */
public class DensityUtil {

	private DensityUtil() {
	}

	/** @return dp in pixels of this screen, rounded */
	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
