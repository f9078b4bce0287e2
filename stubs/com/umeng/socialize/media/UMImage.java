/*
 * Stand-in for the Umeng social SDK's UMImage: a picture shared by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toUrl() {
		return url;
	}
}
