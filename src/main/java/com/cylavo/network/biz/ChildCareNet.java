package com.cylavo.network.biz;

import android.text.TextUtils;
import android.util.Log;

import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.AddFavoriteResponse;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.cylavo.dto.v2.FavoriteData;
import com.cylavo.dto.v2.VaccineResponse;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.HttpRequest;
import com.google.gson.Gson;

/**
 * Calls of the childcare articles, favourites, vaccines and works wall screens. The callers build the whole
 * URL; every call sends the <code>access_token</code> header. A failed call gives null (false for a delete).
 */
public class ChildCareNet {

	private static final String TAG = "ChildCareNet";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String JSON = "application/json";

	private ChildCareNet() {
	}

	private static String get(String url, String token) {
		try {
			return HttpRequest.get(url).accept(JSON).header(ACCESS_TOKEN, token).body();
		} catch (HttpRequest.HttpRequestException e) {
			Log.e(TAG, "GET " + url + " failed", e);
			return null;
		}
	}

	private static <T> T parse(String json, Class<T> type) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot parse " + json, e);
			return null;
		}
	}

	/** Articles of a category, a tag, a search or a tabloid. */
	public static String getCareList(String url, String token) {
		return get(url, token);
	}

	/** The article tags. */
	public static String getFlags(String url, String token) {
		return get(url, token);
	}

	/** The user's favourites (FavoriteResonse JSON). */
	public static String getFavorites(String url, String token) {
		return get(url, token);
	}

	/** One page of the works wall (TimelineResponse JSON). */
	public static String getWall(String url, String token) {
		return get(url, token);
	}

	public static ChildCareItemsResponse analyzeChildCareItemsResponse(String json) {
		return parse(json, ChildCareItemsResponse.class);
	}

	/**
	 * Adds a favourite.
	 *
	 * @param json the FavoriteData to add
	 * @return the favourite as the server stored it, null when it was not added
	 */
	public static FavoriteData postFavorites(String url, String token, String json) {
		try {
			String body = HttpRequest.post(url).contentType(JSON).accept(JSON).header(ACCESS_TOKEN, token)
					.send(json).body();
			AddFavoriteResponse response = parse(body, AddFavoriteResponse.class);
			if (response != null && response.get_metadata() != null && response.get_metadata().isSucessful()) {
				return response.getData();
			}
		} catch (HttpRequest.HttpRequestException e) {
			Log.e(TAG, "POST " + url + " failed", e);
		}
		return null;
	}

	/** Removes a favourite (DELETE); true when the server removed it. */
	public static boolean delFavorites(String url, String token) {
		try {
			HttpRequest request = HttpRequest.delete(url).accept(JSON).header(ACCESS_TOKEN, token);
			String body = request.body();
			int code = request.code();
			if (code < 200 || code >= 300) {
				return false;
			}
			if (TextUtils.isEmpty(body)) {
				return true;
			}
			APIResponse response = parse(body, APIResponse.class);
			return response != null && response.get_metadata() != null && response.get_metadata().isSucessful();
		} catch (HttpRequest.HttpRequestException e) {
			Log.e(TAG, "DELETE " + url + " failed", e);
			return false;
		}
	}

	/** The current child's vaccines. */
	public static VaccineResponse getVaccines(String url, String token) {
		return parse(get(url, token), VaccineResponse.class);
	}

	/** Marks a vaccine done or not done (PUT, the status is in the URL). */
	public static CommentResponse putVaccines(String url, String token) {
		try {
			return parse(HttpRequest.put(url).accept(JSON).header(ACCESS_TOKEN, token).body(), CommentResponse.class);
		} catch (HttpRequest.HttpRequestException e) {
			Log.e(TAG, "PUT " + url + " failed", e);
			return null;
		}
	}
}
