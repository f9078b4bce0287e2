package com.bralanor.chat.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The chat screen with one user. Not written yet beyond its starter: a bare screen so that its callers compile
 * (see README).
 */
public class ChatActivity extends ChatBaseActivity {

	public static void startActivity(Activity activity, String userId, String nick, String deleteLabel, String pic) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra(TITLE, nick);
		intent.putExtra("delete", deleteLabel);
		intent.putExtra(TO_PIC, pic);
		intent.putExtra(MODLE, ModelInterface.CHAT_UI);
		activity.startActivity(intent);
	}
}
