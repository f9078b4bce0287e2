package com.cylavo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Facts about the app and the device for the user agent and the error reports.
 */
public class AppInfo {

	private AppInfo() {
	}

	/** The versionName of the installed package, "" when it cannot be read. */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Maker and model of the device, e.g. "Xiaomi MI 3". */
	public static String getMachineName(Context context) {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		if (maker.length() == 0 || model.toLowerCase().startsWith(maker.toLowerCase())) {
			return model;
		}
		return maker + " " + model;
	}

	/** Whether the active network is Wi-Fi. */
	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The signed-in user's id (SharedPreferences "eye_config", "eye_config_uid"), "0" when nobody is. */
	public static String getUserID(Context context) {
		return String.valueOf(context.getSharedPreferences("eye_config", Context.MODE_PRIVATE).getInt(
				"eye_config_uid", 0));
	}
}
