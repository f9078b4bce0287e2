package com.cylavo.network;

import android.util.Log;

/**
 * Tag-based logging: a tag per class from {@link #makeLogTag(Class)}, then LOGD/LOGE.
 */
public class LogUtils {

	private static final String LOG_PREFIX = "cylavo_";
	private static final int MAX_LOG_TAG_LENGTH = 23;

	private LogUtils() {
	}

	/** "cylavo_" + the class's simple name, cut to the 23 characters Android allows for a tag. */
	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		if (tag.length() > MAX_LOG_TAG_LENGTH) {
			return tag.substring(0, MAX_LOG_TAG_LENGTH);
		}
		return tag;
	}

	public static void LOGD(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void LOGD(String tag, String message, Throwable cause) {
		Log.d(tag, String.valueOf(message), cause);
	}

	public static void LOGE(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
