/*
 * Persists the SDK's user record, login credentials, chat title, login flag and failure text in
 * one private SharedPreferences file, and reads them back. Each save method opens an editor,
 * writes its keys and calls commit, so the write finishes synchronously before the method returns.
 * Each getter builds a fresh object or value and uses defaults for keys that were never written.
 * All methods share the same file, so clear wipes every one of these groups at once, and any later
 * getter sees only defaults.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.UserInfo;
import com.cyvelix.model.User;

/*
 * 本地存储
 */
public class SDKPreference {
	
	/**
	 * 本地共享文件名称
	 */
	private static final String PREFERENCE_NAME = "kf5_sdk_preference";
	/********************************用户信息***********************************/
	/**
	 * 用户 id
	 */
	private static final String  KEY_USER_ID = "user_id";
	/**
	 * 用户邮箱
	 */
	private static final String  KEY_USER_EMAIL = "user_email";
	/**
	 * 昵称
	 */
	private static final String  KEY_USER_NAME = "user_name";
	/**
	 * 用户状态
	 */
	private static final String	KEY_USER_STATUS = "user_status";
	/**
	 * 用户jwtToken
	 */
	private static final String	KEY_USER_JWT_TOKEN = "user_jwttoken";
	/**
	 * 用户jwt是否过期
	 */
	private static final String	KEY_USER_JWT_DUE = "user_jwt_due";
	/**
	 * 用户头像地址
	 */
	private static final String KEY_USER_PHOTO_PATH = "user_photo_path";
	/**
	 * 用户信息中的邮箱
	 */
	private static final String KEY_USER_INFO_EMAIL = "user_info_email";
	/**
	 * 用户信息中密码
	 */
	private static final String KEY_USER_INFO_PASSWORD = "user_info_password";
	/**
	 * 用户信息中的appId
	 */
	private static final String KEY_USER_INFO_APP_ID = "user_info_app_id";
	/**
	 * 用户信息中的地址
	 */
	private static final String KEY_USER_INFO_HELP_ADDRESS = "user_info_help_address";
	
	/**
	 * Holds the name taken from UserInfo.getName, kept apart from KEY_USER_NAME, which holds the
	 * name from the User record.
	 */
	private static final String KEY_USER_INFO_NICKNAME = "user_info_nickname";
	/********************************客服信息***********************************/
	/**
	 * 客服标题
	 */
	private static final String  KEY_SDK_TITLE = "sdk_title";
	/**
	 * 是否登录成功过
	 */
	private static final String KEY_LOGIN_SUCCESS = "login_success";
	/**
	 * 失败信息
	 */
	private static final String KEY_FAILURE_INFO = "failure_info";
	
	/**
	 * 获取客户端提供的共享存储对象
	 * @param context
	 * @return
	 */
	private static SharedPreferences getPreferences(Context context) {
		// Every method reaches the same file through here, so all key strings above must stay
		// distinct or one group would overwrite another.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	

	/**
	 * 保存用户对象信息
	 * @param user
	 * @param context
	 */
	public static void saveUser(User user, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// A null user writes nothing and skips the commit, so any previously saved record stays in
		// place.
		if (user != null) {
			editor.putString(KEY_USER_ID, user.getId());
			editor.putString(KEY_USER_EMAIL, user.getEmail());
			editor.putString(KEY_USER_NAME, user.getName());
			editor.putString(KEY_USER_STATUS, user.getStatus());
			editor.putString(KEY_USER_PHOTO_PATH, user.getPhoto());
			// The overdue flag is stored as a boolean, and getUser reads it back with a default of
			// false.
			editor.putBoolean(KEY_USER_JWT_DUE, user.getIsJWTOverdue());
			editor.putString(KEY_USER_JWT_TOKEN, user.getJwtToken());
			editor.commit();
		}
	}
	
	/**
	 * 获取用户对象信息
	 * @param context
	 * @return
	 */
	public static User getUser(Context context) {
		// Fields that were never saved come back as empty strings and the overdue flag as false,
		// so a non-null User is returned even before the first save.
		User user = new User();
		SharedPreferences preferences = getPreferences(context);
		user.setEmail(preferences.getString(KEY_USER_EMAIL, ""));
		user.setId(preferences.getString(KEY_USER_ID, ""));
		user.setIsJWTOverdue(preferences.getBoolean(KEY_USER_JWT_DUE, false));
		user.setJwtToken(preferences.getString(KEY_USER_JWT_TOKEN, ""));
		user.setName(preferences.getString(KEY_USER_NAME, ""));
		user.setPhoto(preferences.getString(KEY_USER_PHOTO_PATH, ""));
		user.setStatus(preferences.getString(KEY_USER_STATUS, ""));
		return user;
	}
	
	/**
	 * 保存用户信息
	 * @param info
	 * @param context
	 */
	public static void saveUserInfo(UserInfo info, Context context) {
		// Every field is written as returned by its getter; SharedPreferences treats a null string
		// value as removing that key.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_USER_INFO_APP_ID, info.getAppId());
		editor.putString(KEY_USER_INFO_EMAIL, info.getEmail());
		editor.putString(KEY_USER_INFO_HELP_ADDRESS, info.getHelpAddress());
		editor.putString(KEY_USER_INFO_PASSWORD, info.getPassword());
		editor.putString(KEY_USER_INFO_NICKNAME, info.getName());
		editor.commit();
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @return
	 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences preferences = getPreferences(context);
		UserInfo info = new UserInfo();
		info.setAppId(preferences.getString(KEY_USER_INFO_APP_ID, ""));
		info.setEmail(preferences.getString(KEY_USER_INFO_EMAIL, ""));
		info.setHelpAddress(preferences.getString(KEY_USER_INFO_HELP_ADDRESS, ""));
		// Password and nickname default to null, unlike the other fields, which default to empty
		// strings, so callers must check these two for null.
		info.setPassword(preferences.getString(KEY_USER_INFO_PASSWORD, null));
		info.setName(preferences.getString(KEY_USER_INFO_NICKNAME, null));
		return info;
	}

	/**
	 * 保存客服标题
	 * @param title 标题
	 */
	public static void saveTitle(String title, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_SDK_TITLE, title);
		editor.commit();
	}

	/**
	 * 获取客服聊天标题
	 * @return
	 */
	public static String getTitle(Context context) {
		// Returns an empty string when no title has been saved or after clear.
		return getPreferences(context).getString(KEY_SDK_TITLE, "");
	}
	
	/**
	 * 清空本地保存的数据
	 * @param context
	 */
	public static void clear(Context context) {
		// Removes every key in the file, including title, login flag and failure text, not only
		// the user data.
		getPreferences(context).edit().clear().commit();
	}
	
	/**
	 * 设置是否初始化成功
	 * @param success 是否成功
	 * @param context
	 */
	public static void setLoginSuccess(boolean success, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Read back by isLoginSuccess, which reports false until this has stored true.
		editor.putBoolean(KEY_LOGIN_SUCCESS, success);
		editor.commit();
	}
	/**
	 * 判断是否初始化过
	 * @param context
	 * @return
	 */
	public static boolean isLoginSuccess(Context context) {
		return getPreferences(context).getBoolean(KEY_LOGIN_SUCCESS, false);
	}
	/**
	 * 保存初始化用户信息失败信息
	 * @param failureInfo
	 * @param context
	 */
	public static void saveFailureInfo(String failureInfo, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(KEY_FAILURE_INFO, failureInfo);
		editor.commit();
	}
	
	/**
	 * 获取初始化用户信息失败信息
	 * @param context
	 * @return
	 */
	public static String getFailureInfo(Context context) {
		// When no failure text has been saved, or after clear, a fixed prompt string is returned
		// instead of null.
		return getPreferences(context).getString(KEY_FAILURE_INFO, "请登录");
	}

}
