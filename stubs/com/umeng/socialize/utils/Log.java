/*
 * Stand-in for the Umeng social SDK's Log: to the Android log.
 */
package com.umeng.socialize.utils;

public class Log {

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}
}
