/*
 * Stand-in for the Umeng social SDK's InitializeController, with only the members the app's decompiled
 * unnamed.FollowTask and PlatformInfoTask call. There is no platform here to follow an account on or to ask for
 * one: both answer "not supported" (code -104).
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.net.z;

public class InitializeController {

	public MultiStatus follow(Context context, SNSPair pair, String[] accounts) {
		return new MultiStatus(-104);
	}

	public z getPlatformInfo(Context context, SNSPair pair) {
		return new z(-104);
	}
}
