/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms a share can go to (the share panel's entries).
 * toString gives the platform's key, as the SDK does.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("weixin"), WEIXIN_CIRCLE("weixin_circle"), QQ("qq"), QZONE("qzone"), SINA("sina");

	private final String key;

	SHARE_MEDIA(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
