package com.squareup.timessquare;

import android.util.Log;

/**
 * Debug log of the calendar views.
 */
public final class Logr {

	private static final String TAG = "TimesSquare";

	private Logr() {
	}

	/**
	 * Logs a message at debug level.
	 *
	 * @param message format, as for {@link String#format(String, Object...)}
	 * @param args values of the format
	 */
	public static void d(String message, Object... args) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, String.format(message, args));
		}
	}
}
