package com.cylavo.network;

import com.cylavo.PropertiesConfig;

/**
 * JSON calls against the API: each takes a path below the API base (e.g. "/homeworks/12"), sends the
 * <code>access_token</code> header and returns the response body. A failed connection throws
 * {@link HttpRequest.HttpRequestException}.
 */
public class CylaVoRestClient {

	private static final String ACCESS_TOKEN = "access_token";
	private static final String JSON = "application/json";

	/** VIP products on sale. */
	static final String PAY_PRODUCTS = "/pay/products";
	/** Ways to pay, each with its payment page. */
	static final String PAY_METHODS = "/pay/methods";

	private CylaVoRestClient() {
	}

	static String url(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return PropertiesConfig.getApiUrl() + path;
	}

	public static String get(String path, String token) {
		return HttpRequest.get(url(path)).accept(JSON).header(ACCESS_TOKEN, token).body();
	}

	public static String put(String path, String json, String token) {
		return HttpRequest.put(url(path)).contentType(JSON).accept(JSON).header(ACCESS_TOKEN, token).send(json)
				.body();
	}

	public static String del(String path, String token) {
		return HttpRequest.delete(url(path)).accept(JSON).header(ACCESS_TOKEN, token).body();
	}

	public static String post(String path, String token, String json) {
		return HttpRequest.post(url(path)).contentType(JSON).accept(JSON).header(ACCESS_TOKEN, token).send(json)
				.body();
	}

	/** A POST without a body. */
	public static String postWithToken(String path, String token) {
		return HttpRequest.post(url(path)).accept(JSON).header(ACCESS_TOKEN, token).body();
	}

	/**
	 * @param urlAndParameters the homework tile's list address, its {last} and {size} already filled in: a path
	 *            below the API base or a whole URL
	 */
	public static String getHomeWorkList(String urlAndParameters, String token) {
		return get(urlAndParameters, token);
	}

	public static String getPayProducts(String token) {
		return get(PAY_PRODUCTS, token);
	}

	public static String getPayMethod(String token) {
		return get(PAY_METHODS, token);
	}
}
