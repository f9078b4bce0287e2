/*
 * Stand-in for the Tencent MTA (stat) SDK's settings, with only the obfuscated members the app's decompiled
 * unnamed.* runnables call: the batch size of a send, and taking an online config record read from the store
 * (logged; there is no stat server to apply it to).
 */
package com.tencent.stat;

import android.util.Log;

public class StatConfig {

	/** Events sent in one batch. */
	public static int a() {
		return 30;
	}

	/** Takes an online config record (the app's unnamed.ConfigRecord). */
	public static void a(Object record) {
		Log.d("MtaSDK", "config " + record);
	}
}
