/*
 * Stand-in for Vitamio's io.vov.vitamio.utils.Log: debug and error lines, formatted with
 * String.format when arguments are given, written to android.util.Log under the tag "Vitamio".
 */
package io.vov.vitamio.utils;

public class Log {
	public static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		if (msg == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return msg;
		}
		try {
			return String.format(msg, args);
		} catch (Exception e) {
			return msg;
		}
	}
}
