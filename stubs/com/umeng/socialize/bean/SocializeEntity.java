/*
 * Stand-in for the Umeng social SDK's SocializeEntity: what one share service (its descriptor) shares, the text and
 * the picture.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {

	public String mDescriptor;

	private String shareContent;

	private UMediaObject media;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public UMediaObject getMedia() {
		return media;
	}

	public void setMedia(UMediaObject media) {
		this.media = media;
	}
}
