/*
 * Stand-in for the kf5 support SDK's KF5Response: the callback interfaces of the SDK's renamed
 * Volley. The requests in the toolbox package hand Volley's callbacks on to these.
 */
package com.kf5.support.async.http.volley;

public class KF5Response {

	/** Called with the parsed response of a successful request. */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** Called when a request failed (network error, HTTP error status, parse error). */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
