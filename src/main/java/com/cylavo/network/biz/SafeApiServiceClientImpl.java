/*
 * Wraps the attendance, feedback, class, user, student, family, photo and remark endpoints,
 * building each URL from PropertiesConfig.getApiUrl() and parsing the JSON reply with Gson. Simple
 * GET and PUT calls use HttpRequest with an access_token header, while calls with a JSON body go
 * through HttpUtils and EntityUtils. Errors are mostly swallowed and become null, false or an
 * empty string. The calendar path keeps state: getCalendarState asks getCalendarMonth for a cached
 * month, falls back to getCalendarStateFromNet, and on an OK reply stores the raw JSON through
 * setCalendarMonth, which caches only months before the current one.
 */
package com.cylavo.network.biz;

import com.cylavo.dto.v2.ResponseMetadata;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.BabyResponse;
import com.cylavo.dto.v2.CalendarResonse;
import com.cylavo.dto.v2.FamilyResponse;
import com.cylavo.dto.v2.FamilyResponseData;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.MomentDetail;
import com.cylavo.dto.v2.MyClassData;
import com.cylavo.dto.v2.MyClassResponse;
import com.cylavo.dto.v2.UpdataUserResponse;
import com.cylavo.dto.v3.CalendarData;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.SafeData;
import com.cylavo.dto.v3.SafeListResonse;
import com.cylavo.dto.v3.SafeResonse;
import com.cylavo.network.HttpRequest;
import com.cylavo.network.sync.log.LogUtil;
import com.squareup.timessquare.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class SafeApiServiceClientImpl implements SafeApiServiceClient {

	/**
	 * Each fragment ends in a slash, so an id appended directly forms the next path segment.
	 */
	public static class MethodName {
		public static final String SAFETIES = "safeties/";
		public static final String SUGGESTIONS = "suggestions/";
		public static final String CLASSES = "classes/";
	}

	/**
	 * GETs base/safeties/{token}/{id}. The first argument is the path segment, the second is
	 * URL-encoded as the next segment, and the third is sent as the access_token header; for
	 * example, ("9", "a b", t) gives .../safeties/9/a+b. It returns the data on an OK reply and
	 * null otherwise.
	 */
	@Override
	public SafeData getBabyAttendanceByTime(String token, String id,
			String schoolId) {
		Gson gson = new Gson();
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.SAFETIES);
		url.append(token).append("/").append(URLEncoder.encode(id));

		SafeData result = null;
		try {
			SafeResonse response = gson.fromJson(
					HttpRequest.get(url).header("access_token", schoolId).body(),
					new TypeToken<SafeResonse>() {
					}.getType());
			if (response == null
					|| !ResponseMetadata.CODE_OK.equals(response.get_metadata().getCode())) {
				return result;
			}
			result = response.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Class-wide variant that GETs base/classes/{token}/safeties/{encoded id}, with the third
	 * argument as access_token. It returns null on failure and an empty list when an OK reply has
	 * no data.
	 */
	@Override
	public List<SafeData> getBabysAttendanceByTime(String token, String id,
			String schoolId) {

		Gson gson = new Gson();

		List<SafeData> result = null;
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.CLASSES);
		url.append(token).append("/").append(MethodName.SAFETIES).append(
				URLEncoder.encode(id));
		try {
			SafeListResonse response = gson.fromJson(
					HttpRequest.get(url).header("access_token", schoolId).body(),
					new TypeToken<SafeListResonse>() {
					}.getType());
			if (response == null
					|| !ResponseMetadata.CODE_OK.equals(response.get_metadata().getCode())) {

				return result;
			}
			if (null == response.getData()) {
				result = new ArrayList<SafeData>();

			} else {
				result = response.getData();
			}
		} catch (Exception e) {

		}
		return result;

	}

	/**
	 * Returns the month's attendance list, taking past months from the per-user cache and other
	 * months from the network. It returns null when neither source gives an OK reply.
	 */
	@Override
	public List<CalendarData> getCalendarState(Context mContext, String userId,
			String token, Calendar month) {
		List<CalendarData> result = null;

		Gson gson = new Gson();
		// userId names the cache's preferences file and is also the path segment of the network
		// request, while token becomes the access_token header.
		String logResult = getCalendarMonth(mContext, month, userId);
		if (TextUtils.isEmpty(logResult)) {
			logResult = getCalendarStateFromNet(userId, token, month);
		}
		CalendarResonse response = null;
		try {
			response = gson.fromJson(logResult,
					new TypeToken<CalendarResonse>() {
					}.getType());
		} catch (Exception e) {

		}
		// An OK reply is saved again even when it came from the cache. setCalendarMonth ignores
		// the current and future months, so those are fetched on every call.
		if (response != null
				&& ResponseMetadata.CODE_OK.equals(response.get_metadata().getCode())) {
			setCalendarMonth(mContext, month, userId, logResult);
			result = response.getData();

		}
		return result;
	}

	/**
	 * 网络上获取数据
	 * 
	 * @param token
	 *            请求路径中的id
	 * @param schoolId
	 *            访问令牌
	 * @param month
	 *            月份
	 * @return
	 */
	private String getCalendarStateFromNet(String token, String schoolId,
			Calendar month) {
		String logResult = null;

		// start and end are the first and last day of the month, with Calendar.MONTH shifted from
		// zero-based to one-based and the month left unpadded. For example, February of a leap
		// year Y gives start=Y-2-01 and end=Y-2-29.
		int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		StringBuffer data1 = new StringBuffer();
		data1.append(month.get(Calendar.YEAR)).append("-").append(
				(month.get(Calendar.MONTH) + 1)).append("-");
		StringBuffer url = new StringBuffer(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.SAFETIES);
		url.append(token).append("/?").append("start").append("=").append(data1)
				.append("01")
				.append("&").append("end").append("=").append(data1).append(max);
		// A request error leaves logResult null. Gson then parses that to null, and
		// getCalendarState returns null.
		try {
			logResult = HttpRequest.get(url).header("access_token", schoolId)
					.body();

		} catch (Exception e) {

		}
		return logResult;
	}

	/**
	 * 获取当月考勤状态数据
	 * 
	 * @param mContext
	 * @param month
	 *            月份
	 * @param userId
	 *            存储到本地文件的key
	 * @return
	 */
	public String getCalendarMonth(Context mContext, Calendar month,
			String userId) {
		// The cache is read only for months before the current one; the current month and future
		// months return null, which forces a network fetch. A missing entry gives an empty string,
		// which also leads to a fetch.
		String str = null;

		Calendar today = Calendar.getInstance();
		// The first test excludes the current month, and before() then excludes future months.
		// before() compares full instants, so any day inside a past month passes.
		if (month.get(Calendar.YEAR) != today.get(Calendar.YEAR)
				|| month.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
			if (month.before(today)) {
				SharedPreferences sp = mContext.getSharedPreferences(userId,
						Context.MODE_PRIVATE);
				// The key is the year followed by the zero-based month, so month index 2 of year Y
				// becomes Y then 2.
				String key = String.valueOf(month.get(Calendar.YEAR))
						+ month.get(Calendar.MONTH);
				str = sp.getString(key, "");
			}
		}
		return str;
	}

	/**
	 * 存储当月考勤状态数据
	 * 
	 * @param mContext
	 * @param month
	 *            月份
	 * @param userId
	 *            存储到本地文件的key
	 * @param strData
	 *            考勤状态数据
	 * @return
	 */
	public boolean setCalendarMonth(Context mContext, Calendar month,
			String userId, String strData) {
		// Uses the same conditions and key as getCalendarMonth so reads and writes stay paired. It
		// returns the commit result, or false when the month is not in the past.
		boolean result = false;

		Calendar today = Calendar.getInstance();
		if (month.get(Calendar.YEAR) != today.get(Calendar.YEAR)
				|| month.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
			if (month.before(today)) {
				String key = String.valueOf(month.get(Calendar.YEAR))
						+ month.get(Calendar.MONTH);
				SharedPreferences sp = mContext.getSharedPreferences(userId,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, strData);
				result = editor.commit();
			}
		}
		return result;
	}

	/**
	 * 意见反馈
	 */
	public boolean commitFeedBack(String content, String token,
			String clientName, String clientVersion, boolean apptype,
			String appVersion) {
		Gson gson = new Gson();
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.SUGGESTIONS);

		// All values are sent as form fields. appName is one of two fixed app names, and apptype
		// true picks the first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("clientName", clientName);
		params.put("clientVersion", clientVersion);
		params.put("appName", apptype ? "童桥家长版" : "童桥校园版");
		params.put("appVersion", appVersion);

		try {
			// The request is HttpRequest.get with form parameters. The reply is parsed as
			// SafeListResonse only to read its metadata code.
			SafeListResonse result = gson.fromJson(
					HttpRequest.get(url).header("access_token", token).form(
							params).body(),
					new TypeToken<SafeListResonse>() {
					}.getType());
			if (result == null
					|| !ResponseMetadata.CODE_OK.equals(result.get_metadata().getCode())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * GETs base/schools/{schoolId}/classes/{id}. It returns the class data on an OK reply and null
	 * on any other reply or exception.
	 */
	public MyClassData getClasses(String schoolId, String id, String token) {
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append("schools/").append(schoolId).append(
						"/classes/").append(id);
		Gson gson = new Gson();
		try {
			MyClassResponse myClassResponse = null;
			myClassResponse = gson.fromJson(HttpRequest.get(url).header(
					"access_token", token).body(),
					new TypeToken<MyClassResponse>() {
					}.getType());
			if (myClassResponse != null
					&& ResponseMetadata.CODE_OK.equals(myClassResponse.get_metadata().getCode())) {
				MyClassData myclassData = myClassResponse.getData();
				return myclassData;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * GETs base/users/{userId}/new and returns the whole LoginResponse only when its code is OK,
	 * otherwise null.
	 */
	public LoginResponse getUser(String userId, String accessToken) {
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append("users/").append(userId).append(
						"/new");
		Gson gson = new Gson();
		try {
			LoginResponse loginResponse = gson.fromJson(HttpRequest
					.get(url).header("access_token", accessToken).body(),
					new TypeToken<LoginResponse>() {
					}.getType());
			if (loginResponse != null
					&& ResponseMetadata.CODE_OK.equals(loginResponse.get_metadata().getCode())) {
				return loginResponse;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * PUTs the given form fields to base/students/{id} and returns the parsed reply without
	 * checking its code. It returns null when the call or the parse throws.
	 */
	public UpdataUserResponse updatababy(Map<String, String> params,
			String id, String accessToken) {

		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append("students/").append(id);
		Gson gson = new Gson();
		UpdataUserResponse response = null;
		try {

			response = gson.fromJson(HttpRequest.put(url).header(
					"access_token", accessToken).form(params).body(),
					new TypeToken<UpdataUserResponse>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}

	/**
	 * Works like updatababy but against base/users/{token}, where the second argument is the path
	 * segment and accessToken is the header.
	 */
	public UpdataUserResponse updataUser(Map<String, String> params,
			String token, String accessToken) {

		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append("users/").append(token);
		Gson gson = new Gson();
		UpdataUserResponse response = null;
		try {

			response = gson.fromJson(HttpRequest.put(url).header(
					"access_token", accessToken).form(params).body(),
					new TypeToken<UpdataUserResponse>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}

	/**
	 * GETs base/students/{id} and returns the reply only on an OK code, otherwise null.
	 */
	public BabyResponse getBaby(String id, String token, Context mContext) {
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/students/").append(id);
		Gson gson = new Gson();
		BabyResponse babyResponse = null;
		String getBabyLog = "";
		try {
			getBabyLog = HttpRequest.get(url).header(
					"access_token", token).body();
			babyResponse = gson.fromJson(getBabyLog,
					new TypeToken<BabyResponse>() {
					}.getType());

			if (babyResponse != null
					&& ResponseMetadata.CODE_OK.equals(babyResponse.get_metadata().getCode())) {
				return babyResponse;
			}
		} catch (Exception e) {
			// The body read so far is uploaded with the stack trace, exception class, this class
			// name and the method name. It is empty if the request itself failed.
			LogUtil.upLoadLogE(mContext, getBabyLog, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), this.getClass()
							.getSimpleName(), "getBaby");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * GETs base/me/family and returns only the data part of an OK reply, otherwise null.
	 */
	public FamilyResponseData getFamily(String accessToken) {
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/me/family");
		Gson gson = new Gson();
		FamilyResponseData familyData = null;
		try {
			FamilyResponse familyResponse = gson.fromJson(
					HttpRequest.get(url).header("access_token", accessToken)
							.body(), new TypeToken<FamilyResponse>() {
					}.getType());
			if (familyResponse != null
					&& ResponseMetadata.CODE_OK.equals(familyResponse.get_metadata().getCode())) {
				familyData = familyResponse.getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return familyData;
	}

	/**
	 * Posts the image URL to base/{userId}/pic. It returns the pic field of the reply's data when
	 * the metadata reports success, and null otherwise, including when any step throws.
	 */
	public String uploadUserPhoto(String userId, String imageUrl, String token) {
		try {
			Gson gson = new Gson();
			// The body is built by concatenation without escaping, so imageUrl must not contain a
			// double quote or a backslash.
			String logJson = "{url:\"" + imageUrl + "\"}";
			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append(userId).append("/pic");
			HttpEntity response = HttpUtils.postEntity(url.toString(),
					logJson, token);

			String logResult = EntityUtils.toString(response);

			LoginResponse loginResult = gson.fromJson(logResult,
					new TypeToken<LoginResponse>() {
					}.getType());
			// A null parse result or null metadata throws here and is caught, which gives null.
			if (loginResult.get_metadata().isSucessful()) {
				return loginResult.getData().getPic();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the image id and base64 text to base/squares/{id}/timeline. It returns "ok" on
	 * success, the server message on a failed reply, and an empty string when anything throws.
	 */
	public static String uploadSquarePhoto(String id, String imageId,
			String base64String, String token) {
		try {
			Gson gson = new Gson();
			String logJson = "{id:\"" + imageId
					+ "\",url:\"" + base64String + "\"}";
			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append("squares/").append(id).append(
							"/timeline");
			HttpEntity response = HttpUtils.postEntity(url.toString(),
					logJson, token);

			String logResult = EntityUtils.toString(response);
			MomentDetail momentDetail = gson.fromJson(logResult,
					new TypeToken<MomentDetail>() {
					}.getType());
			if (momentDetail.get_metadata().isSucessful()) {
				return "ok";
			} else if (null != momentDetail.get_metadata()) {
				return momentDetail.get_metadata().getMessage();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * PUTs the caller's JSON to base/safeties/remark. It returns the reply only when its metadata
	 * reports success, otherwise null.
	 */
	public CommentResponse postRemark(String account, String dataJson,
			String accessToken) {
		Gson gson = new Gson();
		CommentResponse result = null;
		try {

			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append("safeties").append("/").append("remark");
			HttpEntity response = HttpUtils.putEntity(url.toString(),
					dataJson, accessToken);
			String logResult = EntityUtils.toString(response);
			result = gson.fromJson(logResult, new TypeToken<CommentResponse>() {
			}.getType());
			if (result.get_metadata().isSucessful())
				return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Posts JSON to base/SchoolApplyVip and returns the reply on success. On a failed reply it
	 * logs the URL, request JSON and reply at info level, then returns null.
	 */
	public static CommentResponse postVipApplay(String dataJson,
			String accessToken) {
		CommentResponse result = null;
		try {
			Gson gson = new Gson();

			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append("SchoolApplyVip");
			HttpEntity response = HttpUtils.postEntity(url.toString(),
					dataJson, accessToken);
			String logResult = EntityUtils.toString(response);
			result = gson.fromJson(logResult, new TypeToken<CommentResponse>() {
			}.getType());
			if (result.get_metadata().isSucessful())
				return result;
			else {
				Log.i("postVipApplay", "url =" + url.toString() + ",json = "
						+ dataJson);
				Log.i("postVipApplay", "logResult =" + logResult);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 修改绑定的手机号
	public static CommentResponse postBindPhone(String dataJson,
			String accessToken) {
		Gson gson = new Gson();
		CommentResponse result = null;
		try {

			// This is the same SchoolApplyVip path that postVipApplay uses. The reply is returned
			// only when its metadata reports success, and a failed reply is not logged.
			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append("SchoolApplyVip");
			HttpEntity response = HttpUtils.postEntity(url.toString(),
					dataJson, accessToken);
			String logResult = EntityUtils.toString(response);
			result = gson.fromJson(logResult, new TypeToken<CommentResponse>() {
			}.getType());
			if (result.get_metadata().isSucessful())
				return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
