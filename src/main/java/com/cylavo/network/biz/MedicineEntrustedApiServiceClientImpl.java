/*
 * Calls the medicine-entrustment REST endpoints under the configured API base URL and parses each
 * JSON reply with Gson into the matching response type. Each call builds its URL from
 * PropertiesConfig.getApiUrl() plus a MethodName fragment and passes the caller's token. Plain GET
 * and PUT calls send the token as an access_token header, and the post goes through HttpUtils.
 * Most calls compare the reply's metadata code with ResponseMetadata.CODE_OK and report failure as
 * null or false. The illness-type lookup stores its raw reply in the "time" preferences file, and
 * getLoacalIllnessType reads that copy back later.
 */
package com.cylavo.network.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.ResponseMetadata;
import com.cylavo.dto.v3.CategoryIllness;
import com.cylavo.dto.v3.CategoryIllnessResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailData;
import com.cylavo.dto.v3.MedicineEntrustedDetailPostResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailResonse;
import com.cylavo.dto.v3.MedicineEntrustedResponse;
import com.cylavo.dto.v3.MedicineEntrustedResponseData;
import com.cylavo.network.HttpRequest;
import com.squareup.timessquare.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class MedicineEntrustedApiServiceClientImpl implements
		MedicineEntrustedApiServiceClient {

	/**
	 * Path fragments are appended after the base URL and "/". Most end with a slash so an id can
	 * follow directly, while RECEIPT starts with one because it comes after an id.
	 */
	public static class MethodName {
		public static final String TAGS = "Tags/";
		public static final String MEDICINEENTRUSTLIST = "feedMedicineHistories/";
		public static final String RECEIPT = "/receipt";
		public static final String ME = "me/";
		public static final String CANCEL = "feedMedicineHistories/cancel/";
	}

	/**
	 * Fetches one day's entrustment list for a place. It returns null on a non-OK reply or any
	 * exception, and an empty list when an OK reply has no data, so callers can tell a failure
	 * from no records.
	 */
	@Override
	public List<MedicineEntrustedResponseData> getMedicineEntrusted(
			String palceId, String day, String token) {

		Gson gson = new Gson();

		List<MedicineEntrustedResponseData> result = null;

		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MedicineEntrustedApiServiceClientImpl.MethodName.MEDICINEENTRUSTLIST);

		// Query values are appended without URL encoding, so day and palceId must already be
		// URL-safe; for example, day "D" and id "7" give .../feedMedicineHistories/?day=D&id=7.
		url = url.append("?").append("day").append("=").append(day)
				.append("&").append("id").append("=").append(palceId);

		try {
			MedicineEntrustedResponse response = gson.fromJson(
					HttpRequest.get(url).header("access_token", token).body(),
					new TypeToken<MedicineEntrustedResponse>() {
					}.getType());
			// The short-circuit keeps a null response away from get_metadata(). A null metadata
			// object throws instead and is caught, so the method still returns null.
			if (response == null
					|| !ResponseMetadata.CODE_OK.equals(response.get_metadata().getCode())) {

				return result;
			}

			if (null == response.getData()) {
				result = new ArrayList<MedicineEntrustedResponseData>();

			} else {
				result = response.getData();
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Posts the entry's JSON to base/{friendId}/feedMedicineHistories/ and returns the parsed
	 * reply. On any exception, including a null data argument, it builds a reply with code "501"
	 * and the exception message rather than returning null, so callers should check the metadata
	 * code.
	 */
	@Override
	public MedicineEntrustedDetailPostResonse postMedicineEntrusted(
			MedicineEntrustedDetailData data, String friendId, String token) {
		Gson gson = new Gson();
		MedicineEntrustedDetailPostResonse result = null;
		try {

			String entityStr = data.ToJson().toString();
			StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
					.append("/").append(friendId).append("/").append(
							MethodName.MEDICINEENTRUSTLIST);
			HttpEntity response = HttpUtils.postEntity(url.toString(),
					entityStr, token);

			// EntityUtils.toString reads the whole entity. A null entity throws here and ends in
			// the 501 branch.
			String logResult = EntityUtils.toString(response);

			result = gson.fromJson(logResult,
					new TypeToken<MedicineEntrustedDetailPostResonse>() {
					}.getType());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = new MedicineEntrustedDetailPostResonse();
			ResponseMetadata _metadata = new ResponseMetadata();
			_metadata.setCode("501");
			_metadata.setMessage(e.getMessage());
			result.set_metadata(_metadata);
			return result;
		}
	}

	/**
	 * Returns the parsed detail only when its code is OK. It returns null for any other reply and
	 * for network or parse errors.
	 */
	@Override
	public MedicineEntrustedDetailResonse getMedicineEntrustedDtail(int palceId,
			String token) {
		Gson gson = new Gson();
		MedicineEntrustedDetailResonse result = null;
		// MEDICINEENTRUSTLIST already ends in a slash, so palceId 12 gives
		// .../feedMedicineHistories/12.
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.MEDICINEENTRUSTLIST).append(
						palceId);
		try {
			result = gson.fromJson(HttpRequest.get(url).header(
					"access_token", token).body(),
					new TypeToken<MedicineEntrustedDetailResonse>() {
					}.getType());
			if (result == null
					|| !ResponseMetadata.CODE_OK.equals(result.get_metadata().getCode())) {

				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	/**
	 * Loads the illness tags for a category. On an OK reply it caches the raw JSON and the fetch
	 * time before returning the data list; on failure it returns null.
	 */
	@Override
	public List<CategoryIllness> getMedicineEntrustedIllnessType(
			Context mContext, String catalog, String token) {
		Gson gson = new Gson();

		List<CategoryIllness> result = null;

		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MedicineEntrustedApiServiceClientImpl.MethodName.TAGS);

		// The category is URL-encoded because it may hold spaces or non-ASCII text. The
		// one-argument encode uses the platform default charset.
		url = url.append("?").append("category").append("=").append(
				URLEncoder.encode(catalog));

		try {
			String httpResult = HttpRequest.get(url).header("access_token",
					token).body();
			CategoryIllnessResonse response = gson.fromJson(httpResult,
					new TypeToken<CategoryIllnessResonse>() {
					}.getType());
			if (response == null
					|| !ResponseMetadata.CODE_OK.equals(response.get_metadata().getCode())) {

				return result;
			}

			// The cache is written only after the code check, so a failed reply is not stored
			// here. The stored string is the whole response, not just the list.
			SharedPreferences sp = mContext.getSharedPreferences("time",
					Context.MODE_PRIVATE); // 私有数据
			// Each commit writes synchronously. last_time holds the epoch milliseconds at the
			// moment of caching.
			sp.edit().putString("illness_type", httpResult).commit();
			sp.edit().putLong("last_time", System.currentTimeMillis()).commit();

			result = response.getData();
		} catch (Exception e) {
			if (null != e) {
				Log.e("getMedicineEntrustedIllnessType", String.valueOf(e.getMessage()));
			}
		}
		return result;
	}

	/**
	 * Parses the cached reply written by getMedicineEntrustedIllnessType. It returns an empty list
	 * when nothing is cached, and otherwise the cached reply's data, which may be null. Parse
	 * errors are not caught here.
	 */
	public static List<CategoryIllness> getLoacalIllnessType(Context mContext) {
		Gson gson = new Gson();
		List<CategoryIllness> data = new ArrayList<CategoryIllness>();

		SharedPreferences spdata = mContext.getSharedPreferences("time",
				Context.MODE_PRIVATE);
		String infoArray = spdata.getString("illness_type", "");

		if (!TextUtils.isEmpty(infoArray)) {
			CategoryIllnessResonse response = gson.fromJson(infoArray,
					new TypeToken<CategoryIllnessResonse>() {
					}.getType());

			data = response.getData();
		}
		return data;
	}

	/**
	 * POSTs a timespan form field to base/feedMedicineHistories/{id_str}/receipt, so id_str "5"
	 * gives .../feedMedicineHistories/5/receipt. It returns true only when the reply parses and
	 * its code is OK.
	 */
	@Override
	public boolean changeDrinkMedicineState(String id_str, String time,
			String friendId, String token) {
		Gson gson = new Gson();

		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.MEDICINEENTRUSTLIST).append(id_str)
				.append(MethodName.RECEIPT);

		Map<String, String> params = new HashMap<String, String>();
		params.put("timespan", time);

		try {
			// The reply is parsed as CategoryIllnessResonse only to read its metadata, and its
			// data is ignored.
			CategoryIllnessResonse result = gson.fromJson(
					HttpRequest.post(url).header("access_token", token).form(
							params).body(),
					new TypeToken<CategoryIllnessResonse>() {
					}.getType());
			if (result == null
					|| !ResponseMetadata.CODE_OK.equals(result.get_metadata().getCode())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Sends a PUT for the given id and returns whatever Gson parses, without checking the metadata
	 * code, so callers must check it. Exceptions give null.
	 */
	@Override
	public CategoryIllnessResonse postAccept(String id, String token) {
		Gson gson = new Gson();
		CategoryIllnessResonse result = null;
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.MEDICINEENTRUSTLIST).append("/")
				.append(id);
		try {
			result = gson.fromJson(HttpRequest.put(url).header(
					"access_token", token).body(),
					new TypeToken<CategoryIllnessResonse>() {
					}.getType());
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Sends a PUT to the cancel path. It returns true only for a parsed reply with an OK code, and
	 * false for any other reply or an exception.
	 */
	@Override
	public boolean cancleMedicineEntrusted(String id, String token) {
		Gson gson = new Gson();
		StringBuilder url = new StringBuilder(PropertiesConfig.getApiUrl())
				.append("/").append(MethodName.CANCEL).append("/").append(
						id);
		try {
			CategoryIllnessResonse result = gson.fromJson(
					HttpRequest.put(url).header("access_token", token).body(),
					new TypeToken<CategoryIllnessResonse>() {
					}.getType());
			if (result == null
					|| !ResponseMetadata.CODE_OK.equals(result.get_metadata().getCode())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
