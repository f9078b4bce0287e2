package com.bralanor.utils;

/**
 * The app's log: android.util.Log, with a default tag for messages that have none.
 */
public class Log {

	private static final String TAG = "bralanor";

	private Log() {
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void i(String message) {
		android.util.Log.i(TAG, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}

	public static void e(String tag, Throwable cause) {
		android.util.Log.e(tag, String.valueOf(cause.getMessage()), cause);
	}
}
