package com.bralanor.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.AccessTokenManager;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.activity.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * The app's link to EaseMob (环信) chat: sets the SDK up, signs the current user in (user name is
 * the user id, password the stored one) and reads the attributes the app puts on messages.
 */
public class HXUtil {
	private static final String TAG = "HXUtil";

	/**
	 * 初始化环信
	 */
	public static void onInit(LoginActivity activity) {
		init(activity);
	}

	/**
	 * 登录环信
	 */
	public static void login(ChatBaseActivity activity) {
		init(activity);
		AccessTokenManager tokenManager = EyeApplication.getInstance().mAccessTokenManager;
		String user = String.valueOf(tokenManager.getmUid());
		String password = tokenManager.getStorePassword();
		if (TextUtils.isEmpty(user) || "0".equals(user) || TextUtils.isEmpty(password)) {
			Log.w(TAG, "no signed-in user to log in to chat");
			return;
		}
		EMChatManager.getInstance().login(user, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "chat login succeeded");
			}

			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "chat login failed: " + code + " " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Whether the chat login has succeeded (and no logout followed).
	 */
	public static boolean isRegistration() {
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * A string attribute of a message, "" when the message or the attribute is missing.
	 */
	public static String getMsgAttribute(EMMessage message, String key) {
		if (message == null) {
			return "";
		}
		return message.getStringAttribute(key, "");
	}

	private static void init(Context context) {
		EMChat.getInstance().init(context.getApplicationContext());
	}
}
