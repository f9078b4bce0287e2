/*
 * Stand-in for an obfuscated class of the Umeng social SDK (the answer with the platforms' app keys and secrets),
 * with only the fields the app's decompiled unnamed.PlatformKeyTask reads.
 */
package com.umeng.socialize.net;

import java.util.HashMap;
import java.util.Map;

public class f {

	public int mStCode;

	public Map<String, Object> a = new HashMap<String, Object>();

	public Map<String, Object> b = new HashMap<String, Object>();

	public f(int stCode) {
		mStCode = stCode;
	}
}
