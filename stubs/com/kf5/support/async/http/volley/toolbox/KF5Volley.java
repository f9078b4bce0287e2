/*
 * Stand-in for the kf5 support SDK's KF5Volley: makes a started request queue of the served
 * Volley (com.android.volley.toolbox.Volley) and wraps it in a KF5RequestQueue. The help desk's
 * addresses are https (NewSDKInterface); one on this machine (localhost, 127.x: the server
 * stand-in, which has no TLS) is requested as plain http.
 */
package com.kf5.support.async.http.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.kf5.support.async.http.volley.KF5RequestQueue;

public class KF5Volley {

	public static KF5RequestQueue newRequestQueue(Context context) {
		return new KF5RequestQueue(Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String url) {
				return url.matches("(?i)https://(localhost|127\\.[0-9.]+)([:/?].*)?") ? "http" + url.substring(5) : url;
			}
		})));
	}
}
