package com.bralanor.childcare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cylavo.dto.v2.APIResponse;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import roboguice.util.RoboAsyncTask;

/**
 * Sharing of timeline items and articles through the Umeng social SDK: its share panel offers the platforms
 * (WeChat, QQ, Weibo ...); the text is the item's content followed by the link, with the picture. A share that
 * went out is told to the server (POST {API}/share).
 */
public class UmengShareUtil {
	private static final String TAG = "UmengShareUtil";
	/** The Umeng share service of the app. */
	private static final String DESCRIPTOR = "com.umeng.share";

	private static UmengShareUtil instance;

	private String actorId;
	private String actorName;
	private String title;
	private String content;

	public static synchronized UmengShareUtil getInstance() {
		if (instance == null) {
			instance = new UmengShareUtil();
		}
		return instance;
	}

	private UmengShareUtil() {
	}

	/**
	 * Who shares what: kept for the next share.
	 */
	public void setShareActor(Activity activity, String actorId, String actorName, String title, String content) {
		this.actorId = actorId;
		this.actorName = actorName;
		this.title = title;
		this.content = content;
	}

	/**
	 * Opens the share panel for an item (id, link, picture, type "image", "video", "article" ...).
	 */
	public void timeLinerCreatShareLink(final Activity activity, final String id, final String link, String pic,
			final String type) {
		final String subject = !TextUtils.isEmpty(title) ? title : (actorName == null ? "" : actorName);
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(content)) {
			text.append(content);
		}
		final String url = !TextUtils.isEmpty(link) ? link : pic;
		if (!TextUtils.isEmpty(url)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(url);
		}
		UMSocialService service = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		service.setShareContent(text.length() > 0 ? text.toString() : subject);
		service.setShareMedia(TextUtils.isEmpty(pic) ? null : new UMImage(activity, pic));
		service.openShare(activity, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				if (stCode != 200) {
					ToastShow.show(activity, "分享失败");
					return;
				}
				JsonObject shared = new JsonObject();
				shared.addProperty("id", id);
				shared.addProperty("type", type);
				shared.addProperty("platform", platform.toString());
				shared.addProperty("link", url);
				shared.addProperty("title", subject);
				shared.addProperty("actorId", actorId);
				postShare(activity, shared.toString());
			}
		});
	}

	/** Tells the server what was shared; shows its answer. */
	private void postShare(final Activity activity, final String data) {
		new RoboAsyncTask<APIResponse>(activity.getApplicationContext()) {
			@Override
			public APIResponse call() throws Exception {
				String body = new ApiWebServiceClientImpl().postShare(data, EyeApplication.getInstance().getAccessToken());
				return new Gson().fromJson(body, APIResponse.class);
			}

			@Override
			protected void onSuccess(APIResponse response) {
				if (response != null && response.get_metadata() != null) {
					ToastShow.show(activity, response.get_metadata().getMessage());
				}
			}

			@Override
			protected void onException(Exception e) {
				Log.e(TAG, "share not told to the server", e);
			}
		}.execute();
	}

	/**
	 * Takes an activity result handed on by the screen that shared. The platforms' sign-in (SSO) would answer here;
	 * the share panel shares in place, so nothing comes back this way.
	 */
	public void callback(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "activity result " + requestCode + " " + resultCode);
	}
}
