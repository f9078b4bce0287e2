package com.cylavo.network.biz;

import android.content.Context;

import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.CurriculumPlanResponse;
import com.cylavo.dto.v2.DailyschedulerResponse;
import com.cylavo.network.HttpRequest;
import com.cylavo.network.PrefUtils;
import com.google.gson.Gson;

/**
 * The weekly curriculum: a school's daily periods (the left column) and a class's courses of a week. A failed
 * connection throws {@link HttpRequest.HttpRequestException}.
 */
public class CurriculumApiServiceClient {

	private final Context mContext;

	public CurriculumApiServiceClient(Context context) {
		mContext = context.getApplicationContext();
	}

	private String get(String url, String token) {
		if (token == null) {
			token = PrefUtils.getAccessToken(mContext);
		}
		return HttpRequest.get(url).accept("application/json").header("access_token", token).body();
	}

	/** GET /schools/{schoolId}/dailyscheduler */
	public DailyschedulerResponse getLeftContent(String schoolId, String token) {
		String url = PropertiesConfig.getApiUrl() + "/schools/" + schoolId + "/dailyscheduler";
		return new Gson().fromJson(get(url, token), DailyschedulerResponse.class);
	}

	/**
	 * GET /classes/{classId}/curriculum?start=&end=
	 *
	 * @param start first day of the week, yyyy-MM-dd
	 * @param end last day of the week, yyyy-MM-dd
	 */
	public CurriculumPlanResponse getPlanContent(String classId, String start, String end, String token) {
		String url = PropertiesConfig.getApiUrl() + "/classes/" + classId + "/curriculum?start=" + start + "&end="
				+ end;
		return new Gson().fromJson(get(url, token), CurriculumPlanResponse.class);
	}
}
