/*
 * Stand-in for the kf5 support SDK's VolleyError: the error handed to KF5Response.ErrorListener.
 * It wraps the error of the served Volley (com.android.volley.VolleyError) as its cause.
 */
package com.kf5.support.async.http.volley;

public class VolleyError extends Exception {

	private static final long serialVersionUID = 1L;

	public VolleyError(com.android.volley.VolleyError cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
