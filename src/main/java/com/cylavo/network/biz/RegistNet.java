/*
 * Sends authenticated GET requests, reading the access token from the "eye_config" preferences
 * file and returning the raw response body.
 */
package com.cylavo.network.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylavo.network.HttpRequest;

public class RegistNet {

	/**
	 * 取出返回数据
	 */

	public static String getCode(Context context, String url) {
		// An exception leaves the empty string in place, so a failed request and an empty body
		// look the same to callers.
		String code = "";
		try {

			code = HttpRequest.get(url)
					.header("access_token",
							getToken(context)).body();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	private static final String APP_CONFIG = "eye_config";
	/**
	 * The key is built from the file name, which gives "eye_config_accesstoken".
	 */
	private static final String APP_ACCESSTOKEN = APP_CONFIG + "_accesstoken";
	private static String getToken(Context context){
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
				Context.MODE_PRIVATE);
		// A fixed default string is used when no token is stored, so the request is still sent.
		String token = sp.getString(APP_ACCESSTOKEN, "YOUR_ACCESS_TOKEN");
		return token;
	}
}
