/*
 * Stand-in for the kf5 support SDK's AuthFailureError. It extends the served Volley's
 * AuthFailureError so that getParams() overrides declaring it stay legal.
 */
package com.kf5.support.async.http.volley;

public class AuthFailureError extends com.android.volley.AuthFailureError {

	private static final long serialVersionUID = 1L;

	public AuthFailureError() {
		super();
	}

	public AuthFailureError(String message) {
		super(message);
	}
}
