/*
 * Opens the app's private SharedPreferences files by name and persists editor changes.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Utilities for {@link SharedPreferences}
 */
public class PreferenceUtils {

	/**
	 * Preference key for wrap
	 */
	public static final String WRAP = "wrap";

	/**
	 * Get code preferences
	 *
	 * @param context
	 * @return shared preferences
	 */
	public static SharedPreferences getCodePreferences(Context context) {
		return context.getSharedPreferences("code", Context.MODE_PRIVATE);
	}
	
	private static boolean supportsApply() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	
	/**
	 * Returns an editor on the accesstoken file whose changes take effect only once they are
	 * passed to save or committed.
	 */
	public static SharedPreferences.Editor getToken(Context context) {
		return context.getSharedPreferences("accesstoken", Context.MODE_PRIVATE).edit();
	}
	
	/**
	 * apply, available from API level 9 (Gingerbread), writes to disk asynchronously; older
	 * devices fall back to the blocking commit.
	 */
	public static void save(final SharedPreferences.Editor editor) {
		if (supportsApply())
			editor.apply();
		else
			editor.commit();
	}
}
