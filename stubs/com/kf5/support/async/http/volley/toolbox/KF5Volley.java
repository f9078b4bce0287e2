/*
 * Stand-in for the kf5 support SDK's KF5Volley: makes a started request queue of the served
 * Volley (com.android.volley.toolbox.Volley) and wraps it in a KF5RequestQueue.
 */
package com.kf5.support.async.http.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.kf5.support.async.http.volley.KF5RequestQueue;

public class KF5Volley {

	public static KF5RequestQueue newRequestQueue(Context context) {
		return new KF5RequestQueue(Volley.newRequestQueue(context));
	}
}
