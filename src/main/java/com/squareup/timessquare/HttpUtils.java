/*
 * Static helpers that send HTTP requests with Apache HttpClient. Each call builds a new
 * DefaultHttpClient with a 3000 ms connection timeout and returns the response entity only on
 * status 200, otherwise null. getStream and getBytes wrap getEntity, which sends either a GET with
 * a URL-encoded query string or a POST with a form body. postEntity and putEntity send a JSON
 * string body with an optional access_token header.
 */
package com.squareup.timessquare;

import android.util.Log;

import com.cylavo.UserAgentManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/** get请求 */
	public static final int METHOD_GET = 0X01;
	/** post请求 */
	public static final int METHOD_POST = 0X02;

	/**
	 * Returns null when getEntity returns null, that is, on any non-200 status. The caller owns
	 * the returned stream and must close it.
	 */
	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> params, int requestMethod)
			throws IOException {
		InputStream stream = null;
		HttpEntity entity = getEntity(url, params, requestMethod);
		if (entity != null) {
			stream = entity.getContent();
		}
		return stream;
	}

	/**
	 * Reads the whole response body into memory at once.
	 */
	public static byte[] getBytes(String url,
			ArrayList<BasicNameValuePair> params, int requestMethod)
			throws IOException {
		byte[] resultBytes = null;
		HttpEntity entity = getEntity(url, params, requestMethod);
		if (entity != null) {
			resultBytes = EntityUtils.toByteArray(entity);
		}
		return resultBytes;
	}

	/**
	 * 获取请求响应
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数 {@link BasicNameValuePair}
	 * @param requestMethod
	 *            请求方式 get或post
	 */
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> params, int requestMethod)
			throws IOException {
		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();

		// Only the connection timeout is set here; reading the response has no timeout from this
		// code.
		client.getParams().setParameter("http.connection.timeout", 3000);

		HttpRequestBase request = null;

		// requestMethod must be METHOD_GET or METHOD_POST, since only those cases build a request.
		switch (requestMethod) {
		case METHOD_GET:
			StringBuilder strb = new StringBuilder(url);

			if (params != null && !params.isEmpty()) {
				// Each name and value is UTF-8 URL-encoded. For example, params a=1 and b="x y"
				// produce "?a=1&b=x+y&" before the trimming below.
				strb.append('?');
				// 拼接参数
				for (BasicNameValuePair bv : params) {
					strb.append(URLEncoder.encode(bv.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(bv.getValue(), "UTF-8")).append('&');
				}
				// Drops the trailing '&' left by the loop.
				strb.deleteCharAt(strb.length() - 1);
			}
			String finalUrl = strb.toString();
			finalUrl = finalUrl.substring(Math.min(44, finalUrl.length()),
					Math.min(50, finalUrl.length()));
			request = new HttpGet(strb.toString());
			Log.e("HttpUtil", "网址:" + strb.toString());

			break;
		case METHOD_POST:
			request = new HttpPost(url);
			// 加入post请求参数集合
			if (params != null && !params.isEmpty()) {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						params);
				((HttpPost) request).setEntity(formEntity);
			}
			break;
		}
		HttpResponse response = client.execute(request);
		// On any other status the entity is not returned, so the caller cannot tell it apart from
		// an empty result.
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}

		return entity;
	}

	/**
	 * post 请求
	 */
	public static HttpEntity postEntity(String url, String json,
			String accessToken) throws IOException {
		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 3000);

		HttpPost request = new HttpPost(url);
		if (accessToken != null) {
			request.addHeader("access_token", accessToken);
		}
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "utf-8");
		// The version and appName headers come from the UserAgentManager singleton. putEntity does
		// not send these two headers.
		request.addHeader("version", UserAgentManager.getInstance()
				.getUserAgent().getAppVersion());
		request.addHeader("appName", UserAgentManager.getInstance()
				.getUserAgent().getAppName());
		request.setEntity(new StringEntity(json, "UTF-8"));

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * Same flow as postEntity but uses PUT, and sends only the token, content-type and charset
	 * headers.
	 */
	public static HttpEntity putEntity(String url, String json,
			String accessToken) throws IOException {
		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 3000);

		HttpPut request = new HttpPut(url);
		if (accessToken != null) {
			request.addHeader("access_token", accessToken);
		}
		request.addHeader("Content-Type", "application/json");
		request.addHeader("charset", "utf-8");

		request.setEntity(new StringEntity(json, "UTF-8"));

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}

}
