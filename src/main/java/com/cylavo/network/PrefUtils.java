package com.cylavo.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The access token in the SharedPreferences "eye_config" (key "eye_config_accesstoken"), where the login,
 * RegistNet, LogUtil and the pay screens keep and read it.
 */
public class PrefUtils {

	private static final String APP_CONFIG = "eye_config";
	private static final String APP_ACCESSTOKEN = APP_CONFIG + "_accesstoken";

	private PrefUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	/** @return the stored token, null when nobody has signed in */
	public static String getAccessToken(Context context) {
		return prefs(context).getString(APP_ACCESSTOKEN, null);
	}

	public static void setAccessToken(Context context, String accessToken) {
		prefs(context).edit().putString(APP_ACCESSTOKEN, accessToken).commit();
	}
}
