/*
 * Stand-in for the Umeng social SDK's SocializeConfig, with only the member the app's decompiled
 * unnamed.PlatformShareListener calls: the platform the user picked last.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

	private static SHARE_MEDIA selected;

	public static void setSelectedPlatfrom(SHARE_MEDIA media) {
		selected = media;
	}
}
