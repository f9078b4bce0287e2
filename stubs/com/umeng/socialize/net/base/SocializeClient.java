/*
 * Stand-in for the Umeng social SDK's SocializeClient, with only the call the app's decompiled
 * unnamed.PlatformKeyTask makes. There is no Umeng server here: the answer holds no platform keys.
 */
package com.umeng.socialize.net.base;

import com.umeng.socialize.net.e;
import com.umeng.socialize.net.f;

public class SocializeClient {

	public f execute(e request) {
		return new f(200);
	}
}
