/*
 * Stand-in for the Umeng social SDK's CommentService (its comment add-on, not part of the app), with the members the
 * app's decompiled unnamed.UnsupportedCommentService implements.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface CommentService {

	void postComment(Context context, UMComment comment, SocializeListeners.MulStatusListener listener,
			SHARE_MEDIA... medias);

	void openComment(Context context, boolean isUseMobileKey);

	void getComments(Context context, SocializeListeners.FetchCommetsListener listener, long since);
}
