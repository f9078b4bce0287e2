package com.cylavo;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The app's access to Umeng: analytics (sessions, pages, events) and online parameters.
 */
public class UmengUtil {
	/** The mobile number rule used when no online parameter "regular_mobile" is set. */
	public static final String DEFAULT_REGULAR_MOBILE = "^1(([378][0-9])|(5[^4,\\D])|(47))\\d{8}$";
	/** A size such as "400x600". */
	private static final Pattern SIZE_FORMAT = Pattern.compile("^\\d+(\\.\\d+)?x\\d+(\\.\\d+)?$");

	private static UmengUtil instance;

	public static synchronized UmengUtil getInstance() {
		if (instance == null) {
			instance = new UmengUtil();
		}
		return instance;
	}

	private UmengUtil() {
	}

	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public void onPageStart(String page) {
		MobclickAgent.onPageStart(page);
	}

	public void onPageEnd(String page) {
		MobclickAgent.onPageEnd(page);
	}

	/**
	 * An online parameter, "" when it is not set.
	 */
	public String getConfigParams(Context context, String key) {
		String value = MobclickAgent.getConfigParams(context, key);
		return value == null ? "" : value;
	}

	/**
	 * Whether an online size parameter has the form WIDTHxHEIGHT.
	 */
	public boolean getConfigFormatMatcher(String value) {
		return value != null && SIZE_FORMAT.matcher(value).matches();
	}

	/**
	 * The regular expression a mobile number must match: the online parameter, else the default.
	 */
	public String getRegularMobile(Context context) {
		String regular = getConfigParams(context, "regular_mobile");
		return TextUtils.isEmpty(regular) ? DEFAULT_REGULAR_MOBILE : regular;
	}

	/**
	 * Counts an event with its attributes.
	 */
	public void upUmenParams(Context context, String eventId, HashMap<String, String> params) {
		MobclickAgent.onEvent(context, eventId, params);
	}
}
