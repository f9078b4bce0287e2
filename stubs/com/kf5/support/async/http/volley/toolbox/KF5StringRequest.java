/*
 * Stand-in for the kf5 support SDK's KF5StringRequest: a StringRequest of the served Volley whose
 * callbacks are handed on to the kf5 listeners. Form parameters come from getParams() as in
 * Volley. A response without a charset in its Content-Type is read as UTF-8.
 */
package com.kf5.support.async.http.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class KF5StringRequest extends StringRequest {

	public KF5StringRequest(int method, String url, final KF5Response.Listener<String> listener,
			final KF5Response.ErrorListener errorListener) {
		super(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				if (errorListener != null) {
					errorListener.onErrorResponse(new VolleyError(error));
				}
			}
		});
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
