/*
 * Stand-in for an obfuscated class of the Umeng social SDK (the answer to a platform info request), with only the
 * fields the app's decompiled unnamed.PlatformInfoTask reads.
 */
package com.umeng.socialize.net;

import java.util.HashMap;
import java.util.Map;

public class z {

	public int mStCode;

	public Map<String, Object> a = new HashMap<String, Object>();

	public z(int stCode) {
		mStCode = stCode;
	}
}
