/*
 * Stand-in for an obfuscated class of the Umeng social SDK (its action bar helper), with only the members the app's
 * decompiled unnamed.PlatformKeyTask calls. There is no action bar of the SDK here.
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;

public class m {

	private boolean initialised;

	public m(SocializeEntity entity) {
	}

	public boolean a(Context context) {
		return initialised;
	}

	public void actionBarInit(Context context) {
		initialised = true;
	}
}
