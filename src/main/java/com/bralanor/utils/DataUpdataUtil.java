package com.bralanor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralanor.home.EyeApplication;

/**
 * Small stored states: whether the app runs for the first time, whether the cached illness types are old,
 * and the current child's picture.
 */
public class DataUpdataUtil {

	private static final String FIRST_PREFS = "first_run";
	private static final String FIRST_KEY = "isFirst";

	/** SharedPreferences where the medicine client caches the illness types and the time it fetched them. */
	private static final String TIME_PREFS = "time";
	private static final String LAST_TIME = "last_time";
	private static final String ILLNESS_TYPE = "illness_type";

	/** The illness types are fetched again after a day. */
	private static final long ILLNESS_TYPE_LIFETIME = 24L * 60 * 60 * 1000;

	private DataUpdataUtil() {
	}

	/** Whether the first-run guide has not been shown yet. */
	public static boolean isFirst(Context context) {
		return context.getSharedPreferences(FIRST_PREFS, Context.MODE_PRIVATE).getBoolean(FIRST_KEY, true);
	}

	/** Records that the app has run. */
	public static void setFirst(Context context) {
		context.getSharedPreferences(FIRST_PREFS, Context.MODE_PRIVATE).edit().putBoolean(FIRST_KEY, false).commit();
	}

	/** Whether the illness types must be fetched from the server: none cached, or cached more than a day ago. */
	public static boolean isExpire(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(prefs.getString(ILLNESS_TYPE, null))) {
			return true;
		}
		long age = System.currentTimeMillis() - prefs.getLong(LAST_TIME, 0);
		return age < 0 || age > ILLNESS_TYPE_LIFETIME;
	}

	/** Stores a child's new picture as the current child's when kidId is the current child. */
	public static void setKidPic(Context context, String kidId, String picUrl) {
		EyeApplication application = EyeApplication.getInstance();
		if (application != null && kidId != null && kidId.equals(application.getKidId())) {
			application.setKidPic(picUrl);
		}
	}
}
