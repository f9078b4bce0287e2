package com.bralanor;

import android.content.Context;
import android.util.Log;

import com.bralanor.home.EyeApplication;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.network.HttpRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    private static final int MAX_RETRIES = 5;

    /**
     * Register this account/device pair within the server.
     *
     * @param context application's context.
     * @param regId   device's registration ID.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(CommonUtilities.LOG_TAG, "registering device (regId = " + regId + ")");
        String mOsVersion = EyeApplication.getInstance().getmOsVersion();
        String mDeviceId = EyeApplication.getInstance().getmDeviceId();
        String screenWidth = EyeApplication.getInstance().getmScreenWidth();
        String screenHeight = EyeApplication.getInstance().getmScreenHeight();
        String url = PropertiesConfig.getApiUrl() + "/me/device";

        Map<String, String> params = new HashMap<String, String>();
        String postDevice = "{device_id:'" + mDeviceId + "',os:'" + mOsVersion + "',hardware:'android',width:" + screenWidth + ",height:" + screenHeight + ",token:'" + regId + "'}";
        params.put("device", postDevice);
        params.put("access_token", EyeApplication.getInstance().mAccessTokenManager.getmAccessToken());

        // Once GCM returns a registration id, we need to register on our server.
        if (url.indexOf("&quot;") != -1) {
            url = url.replace("&quot;", "");
        }
        Log.d(CommonUtilities.LOG_TAG, "Attempt #" + 1 + " to register");
        String body = HttpRequest.get(url).headers(params).body();
        try {
            LoginResponse response = new Gson().fromJson(body, LoginResponse.class);
            return response != null && response.get_metadata() != null && response.get_metadata().isSucessful();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unregister this account/device pair within the server.
     *
     * @param context application's context.
     * @param regId   device's registration ID.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i(CommonUtilities.LOG_TAG, "unregistering device (regId = " + regId + ")");
        String serverUrl = PropertiesConfig.getApiUrl() + "unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        try {
            postForm(serverUrl, params);
        } catch (IOException e) {
            // A failure to unregister on the server is ignored.
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws IOException propagated from POST.
     */
    private static void postRequest(String endpoint, Map<String, String> params)
            throws IOException {
        try {
            HttpRequest.post(endpoint).headers(params).body();
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws IOException propagated from POST.
     */
    private static void postForm(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(CommonUtilities.LOG_TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
