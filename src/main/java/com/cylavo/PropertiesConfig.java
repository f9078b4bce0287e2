package com.cylavo;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from assets/config.properties: the API base URL (api.url), the flavour (app.family: true
 * for the parent app, false for the teacher app), the app name sent in headers (head_app_name) and the mall page
 * (Mall.weburl). A JVM system property of the same name overrides a value of the file.
 */
public class PropertiesConfig {

	private static final String CONFIG_FILE = "config.properties";
	private static Properties properties;

	public static synchronized void init(Context context) {
		if (properties != null) {
			return;
		}
		Properties loaded = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			loaded.load(in);
		} catch (IOException e) {
			android.util.Log.e("PropertiesConfig", "cannot read assets/" + CONFIG_FILE, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		properties = loaded;
	}

	public static String getAPPConfig(String key) {
		return System.getProperty(key, properties == null ? null : properties.getProperty(key));
	}

	/** The API base URL, without a trailing slash. */
	public static String getApiUrl() {
		return getAPPConfig("api.url");
	}

	/** True for the parent app, false for the teacher app. */
	public static boolean isFamily() {
		return !"false".equals(getAPPConfig("app.family"));
	}

	public static String getMallUrl(Context context) {
		init(context);
		return getAPPConfig("Mall.weburl");
	}
}
