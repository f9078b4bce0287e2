/*
 * Stand-in for the Tencent MTA (stat) SDK's logger: errors go to the Android log.
 */
package com.tencent.stat.common;

import android.util.Log;

public class StatLogger {
	public void e(Throwable throwable) {
		Log.e("MtaSDK", String.valueOf(throwable), throwable);
	}
}
