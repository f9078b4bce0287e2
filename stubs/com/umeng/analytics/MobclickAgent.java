/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. Analytics is a plain stand-in: sessions,
 * pages and events are written to the log and sent nowhere; online config has no parameters, so
 * getConfigParams answers "" and the app's defaults apply.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "session resume: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session pause: " + context.getClass().getName());
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start: " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end: " + page);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + ": " + attributes);
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
