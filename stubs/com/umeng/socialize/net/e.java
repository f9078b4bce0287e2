/*
 * Stand-in for an obfuscated class of the Umeng social SDK (the request for the platforms' app keys), as the app's
 * decompiled unnamed.PlatformKeyTask builds it.
 */
package com.umeng.socialize.net;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;

public class e {

	public e(Context context, SocializeEntity entity) {
	}
}
