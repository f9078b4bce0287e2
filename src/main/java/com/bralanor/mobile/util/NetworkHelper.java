package com.bralanor.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkHelper {

	private NetworkHelper() {
	}

	/**
	 * @param context any context
	 * @param notify whether to tell the user by a toast when there is no connection
	 * @return whether a network is connected
	 */
	public static boolean isNetworkAvailable(Context context, boolean notify) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		boolean available = info != null && info.isConnected();
		if (!available && notify) {
			Toast.makeText(context, "网络不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		return available;
	}
}
