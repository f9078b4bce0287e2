package com.bralanor.childcare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Sharing of timeline items and articles. The share goes through Android's share chooser
 * (ACTION_SEND): the subject is the item's title, the text its content followed by the link.
 */
public class UmengShareUtil {
	private static final String TAG = "UmengShareUtil";
	/** Request code of the share chooser, handed back through callback. */
	public static final int REQUEST_SHARE = 7701;

	private static UmengShareUtil instance;

	private String actorId;
	private String actorName;
	private String title;
	private String content;
	private String pendingId;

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
	 * Opens the share chooser for an item (id, link, picture, type "image", "video", "article" ...).
	 */
	public void timeLinerCreatShareLink(Activity activity, String id, String link, String pic, String type) {
		String subject = !TextUtils.isEmpty(title) ? title : (actorName == null ? "" : actorName);
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(content)) {
			text.append(content);
		}
		String url = !TextUtils.isEmpty(link) ? link : pic;
		if (!TextUtils.isEmpty(url)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text.toString() : subject);
		pendingId = id;
		try {
			activity.startActivityForResult(Intent.createChooser(send, "分享到"), REQUEST_SHARE);
			Log.d(TAG, "share " + type + " " + id + " by " + actorId);
		} catch (ActivityNotFoundException e) {
			pendingId = null;
			Log.e(TAG, "no app can share", e);
		}
	}

	/**
	 * Takes the result of the share chooser from the activity's onActivityResult.
	 */
	public void callback(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || pendingId == null) {
			return;
		}
		Log.d(TAG, "share of " + pendingId + (resultCode == Activity.RESULT_OK ? " done" : " closed"));
		pendingId = null;
	}
}
