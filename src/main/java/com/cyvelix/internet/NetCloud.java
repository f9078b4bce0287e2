/*
 * Sends the account, push-token, custom-field and title requests and starts file downloads. Each
 * request method reads stored user data through SDKPreference and builds a parameter map. It then
 * adds one request, whose getParams override returns that map, to a queue from
 * KF5Volley.newRequestQueue. Addresses come from NewSDKInterface, which also reads the stored help
 * address, so user info must be saved before any of these calls.
 */
package com.cyvelix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.kf5.support.async.http.volley.AuthFailureError;
import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5StringRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.api.RequestCallBack;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.SDKPreference;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 网络请求的实现
 *
 */
public class NetCloud {
	private static KF5RequestQueue sQueue;

	private static synchronized KF5RequestQueue getQueue(Context context) {
		if (sQueue == null) {
			sQueue = KF5Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	/**
	 * 下载文件
	 * @param context
	 * @param url
	 * @param fileName
	 * @param listener
	 */
	public static void sendGetFileRequest(Context context, String url, String fileName, DataLoadListener listener){
		// Argument order matters: FileAsyncTask reads the URL as params[0] and the file name as
		// params[1].
		new FileAsyncTask(context,listener).execute(url,fileName);
	}
	
	/**
	 * 重新登录，保存返回的用户信息
	 * @param context
	 * @param callBack
	 */
	@SuppressLint("NewApi")
	public static void getUserInfo(final Context context, final RequestCallBack callBack) {
		UserInfo info = SDKPreference.getUserInfo(context);
		// Without stored user info nothing is sent and callBack is never called.
		if(info != null) {
			Map<String, String> params = new ArrayMap<String, String>();
			params.put("email", info.getEmail());
			params.put("appid", info.getAppId());
			// name and password are sent only when non-blank after trimming. A password selects
			// the user endpoint; otherwise the endpoint without a password is used.
			if (info.getName() != null && !TextUtils.equals(info.getName().trim(), "")) {
				params.put("name", info.getName());
			}
			if(info.getPassword() != null && !TextUtils.equals(info.getPassword().trim(), "")) {
				params.put("password", info.getPassword());
				sendRequest(context,NewSDKInterface.getUser(context), params,callBack);
			}else{
				sendRequest(context,NewSDKInterface.getUserWithOutPW(context), params,callBack);
			}
		}
	}
	
	private static void sendRequest(final Context context, String url, final Map<String, String> params, final RequestCallBack callBack) {
		KF5RequestQueue queue = getQueue(context);
		KF5StringRequest stringRequest = new KF5StringRequest(1, url,
				new KF5Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseResponse(response);
					}
					
					public void parseResponse(String response) {
						try {
							// A response without an error key must hold a user object, which is
							// stored and reported as success. One with error reports its message
							// value, and err+"" turns a missing message into the text null. A JSON
							// failure, including a missing user object, reports its message as a
							// failure.
							JSONObject jObject = new JSONObject(response);
							if (jObject != null) {
								if (!jObject.has("error")) {
									JSONObject juser = jObject.getJSONObject("user");
									if (juser != null) {
										SDKPreference.saveUser(KFSDKEntityBuilder.buildUser(juser), context);
										callBack.requestSuccess();
									}
								}else {
									String err = KFSDKEntityBuilder.safeGet(jObject, "message");
									callBack.requestFailure(err+"");
								}
							}
						} catch (JSONException e) {
							callBack.requestFailure(e.getMessage()+"");
						}
					};
				}, new KF5Response.ErrorListener() {
					// Network errors are reported to callBack as a failure.
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.requestFailure(error.getMessage()+"");
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Returns the same map captured when the request was built.
				return params;
			}
		};
		queue.add(stringRequest);
	}
	

	/**
	 * notification token
	 * @param token
	 */
	@SuppressLint("NewApi")
	public static void savePushToken(Context context, final String token) {
		// Registers the token together with the app id and the stored JWT; the response is not
		// read.
		UserInfo userInfo = SDKPreference.getUserInfo(context);
		final Map<String, String> params = new ArrayMap<String, String>();
		params.put("device_token", token);
		params.put("appid", userInfo.getAppId());
		params.put("jwttoken", SDKPreference.getUser(context).getJwtToken());
		KF5RequestQueue queue = getQueue(context);
		KF5StringRequest stringRequest = new KF5StringRequest(1, NewSDKInterface.saveToken(context),
				new KF5Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						parseResponse(response);
					}

					public void parseResponse(String response) {
					};
				}, new KF5Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return params;
			}
		};
		queue.add(stringRequest);
	}
	
	/**
	 * notification token
	 * @param context
	 * @param token
	 */
	@SuppressLint("NewApi")
	public static void deletePushToken(Context context, String token) {
		final Map<String, String> params = new ArrayMap<String, String>();
		params.put("device_token", token);
		// Same fields as savePushToken but sent to the delete endpoint; the response and errors
		// are discarded.
		params.put("appid", SDKPreference.getUserInfo(context).getAppId());
		params.put("jwttoken", SDKPreference.getUser(context).getJwtToken());
		KF5RequestQueue queue = getQueue(context);
		
		KF5StringRequest stringRequest = new KF5StringRequest(1, NewSDKInterface.deleteToken(context),
				new KF5Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						parseResponse(response);
					}

					public void parseResponse(String response) {
					}
				}, new KF5Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return params;
			}
		};
		queue.add(stringRequest);
	}
	/**
	 * 获取自定义字段
	 * @param context
	 * @param params
	 */
	public static String getCustomField(Context context, String params) {
		KF5RequestQueue queue = getQueue(context);
		// The field template ends in ?, so the query is appended directly: with app id A and token
		// T, the request goes to that address followed by appid=A&jwttoken=T.
		String url = (NewSDKInterface.getCustomerField(context)+"appid"
				+ "=" + SDKPreference.getUserInfo(context).getAppId()
				+ "&"+"jwttoken"+"="+SDKPreference.getUser(context).getJwtToken());
		KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "", new KF5Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseResponse(response);
			}
			public void parseResponse(JSONObject response) {
			}
		}, new KF5Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		queue.add(request);
		// Returns the params argument unchanged as soon as the request is queued; the response is
		// never used.
		return params;
	}
	
	/**
	 * 获取即时通讯标题
	 */
	@SuppressLint("NewApi")
	public static void getTitle(final Context context) {
		final Map<String, String> params = new ArrayMap<String, String>();
		UserInfo info = SDKPreference.getUserInfo(context);
		// Sends nothing without stored user info. The password is added only when non-blank, and
		// the name is never sent.
		if(info != null) {
			params.put("appid",info.getAppId());
			params.put("email", info.getEmail());
			if(info.getPassword() != null && !TextUtils.equals(info.getPassword().trim(), "")) {
				params.put("password",info.getPassword());
			}
			KF5RequestQueue queue = getQueue(context);
			KF5StringRequest stringRequest = new KF5StringRequest(1,
					NewSDKInterface.getUserSetting(context), new KF5Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseResponse( response);
						}
						public void parseResponse(String response) {
							try {
								JSONObject jObject = new JSONObject(response);
								// On success the name field of the setting object is stored as the
								// title; responses with error and parse failures change nothing.
								if (!jObject.has("error")) {
									JSONObject setting = KFSDKEntityBuilder.safeObject(jObject, "setting");
									String title = KFSDKEntityBuilder.safeGet(setting, "name");
									SDKPreference.saveTitle(title,context);
								}
							} catch (JSONException e) {
							}
						}
					}, new KF5Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@SuppressWarnings("unused")
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return params;
				}
			};
			queue.add(stringRequest);
		}
	
	}
}
