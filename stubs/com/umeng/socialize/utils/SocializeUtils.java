/*
 * Stand-in for the Umeng social SDK's SocializeUtils, with only the members the app's decompiled unnamed.* classes
 * call: the platforms' app keys and secrets are kept in the SDK's preferences, errors and analytics go to the log.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

public class SocializeUtils {

	private static final String TAG = "SocializeUtils";

	public static void errorHanding(Context context, SHARE_MEDIA media, int stCode) {
		android.util.Log.w(TAG, media + ": error " + stCode);
	}

	public static void savePlatformKey(Context context, Map<String, Object> keys) {
		save(context, "umeng_socialize_key", keys);
	}

	public static void savePlatformSecret(Context context, Map<String, Object> secrets) {
		save(context, "umeng_socialize_secret", secrets);
	}

	public static void sendAnalytic(Context context, String tag, String content, UMediaObject media, String platform) {
		android.util.Log.d(TAG, tag + " " + platform + ": " + content);
	}

	private static void save(Context context, String name, Map<String, Object> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		editor.commit();
	}
}
