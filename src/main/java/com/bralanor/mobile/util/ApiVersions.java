package com.bralanor.mobile.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class ApiVersions {

	private ApiVersions() {
	}

	/**
	 * @param version an API level, e.g. {@link Build.VERSION_CODES#HONEYCOMB_MR2}
	 * @return whether the device runs at least that API level
	 */
	public static boolean greatOrEqual(int version) {
		return Build.VERSION.SDK_INT >= version;
	}
}
