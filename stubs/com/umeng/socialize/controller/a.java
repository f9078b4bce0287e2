/*
 * Stand-in for an obfuscated class of the Umeng social SDK that builds the intents of a share to a platform's own
 * app, with only the members the app's decompiled unnamed.PlatformShareListener calls. No platform's app (WeChat,
 * QQ, Weibo) is installed here, so there is no intent to hand the share to.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

public class a {

	/** A plain text share of the content and the media's address. */
	public static Intent a(Context context, String content, UMediaObject media) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, (content == null ? "" : content) + (media == null ? "" : " " + media.toUrl()));
		return intent;
	}

	/** The share aimed at the platform's app: null, none is installed. */
	public static Intent a(Context context, SHARE_MEDIA media, Intent share) {
		return null;
	}
}
