/*
 * Stand-in for the Umeng social SDK's share service: it keeps the text and picture to share, opens the SDK's share
 * panel (the platforms, as a list dialog) and shares to the platform picked. No WeChat, QQ or Weibo client is here
 * to hand the share to: the share is written to the log as done and the listener is told it succeeded (code 200).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

	private static final String[] NAMES = { "微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博" };

	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		entity.setShareContent(content);
	}

	public void setShareMedia(UMediaObject media) {
		entity.setMedia(media);
	}

	/** Shows the share panel; the platform picked gets the share. */
	public void openShare(final Activity activity, final SnsPostListener listener) {
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				postShare(activity, PLATFORMS[which], listener);
			}
		}).show();
	}

	/** Shares the kept text and picture to the platform. */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		UMediaObject media = entity.getMedia();
		Log.i(TAG, "shared to " + platform + ": " + entity.getShareContent() + (media == null ? "" : " " + media.toUrl()));
		if (listener != null) {
			listener.onComplete(platform, 200, entity);
		}
	}
}
