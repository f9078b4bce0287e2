/*
 * Stand-in for the Umeng social SDK's SocializeListeners: the listener told when a share starts and how it ended
 * (code 200: shared).
 */
package com.umeng.socialize.controller.listener;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}

	// the listeners of the SDK's own tasks that the app's decompiled unnamed.* classes use

	public interface MulStatusListener {

		void onStart();

		void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
	}

	public interface UMDataListener {

		void onStart();

		void onComplete(int stCode, Map<String, Object> info);
	}

	public interface OnSnsPlatformClickListener {

		void onClick(Context context, SocializeEntity entity, SnsPostListener listener);
	}

	public interface FetchCommetsListener {
	}
}
