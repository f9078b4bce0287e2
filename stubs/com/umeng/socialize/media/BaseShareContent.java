/*
 * Stand-in for the Umeng social SDK's BaseShareContent: a platform's own share (its text and media), with only the
 * members the app's decompiled unnamed.PlatformShareListener calls.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private final String shareContent;

	private final UMediaObject shareMedia;

	protected BaseShareContent(String shareContent, UMediaObject shareMedia) {
		this.shareContent = shareContent;
		this.shareMedia = shareMedia;
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMediaObject getShareMedia() {
		return shareMedia;
	}
}
