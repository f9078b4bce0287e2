/*
 * Stand-in for an obfuscated class of the Umeng social SDK (a platform of the share panel), with only the field the
 * app's decompiled unnamed.ShareClickListener reads.
 */
package com.umeng.socialize.bean;

public class d {

	public SHARE_MEDIA mPlatform;

	public d(SHARE_MEDIA platform) {
		mPlatform = platform;
	}
}
