/*
 * Stand-in for the kf5 support SDK's KF5JsonObjectRequest: a JsonObjectRequest of the served
 * Volley (body given as a string) whose callbacks are handed on to the kf5 listeners.
 */
package com.kf5.support.async.http.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;

import org.json.JSONObject;

public class KF5JsonObjectRequest extends JsonObjectRequest {

	public KF5JsonObjectRequest(int method, String url, String requestBody,
			final KF5Response.Listener<JSONObject> listener, final KF5Response.ErrorListener errorListener) {
		super(method, url, requestBody, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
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
}
