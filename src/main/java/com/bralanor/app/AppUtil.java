/*
 * Turns an ampersand-separated key=value configuration string into one of three actions: start an
 * installed app through the APPWelActivity splash, open a description page in WebViewActivity, or
 * hand a download URL to the system viewer. toApp drives the flow. It parses the pairs,
 * URL-decodes the app_package value and splits it at '@' into package and class names, then checks
 * installation to pick a branch. Each failure path in toApp shows a toast and returns without
 * starting anything.
 */
package com.bralanor.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.ToastShow;
import com.cylavo.network.sync.log.LogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AppUtil {

    /**
     * getApplicationInfo serves as a lookup. GET_UNINSTALLED_PACKAGES also matches packages
     * removed with their data kept, and a NameNotFoundException means the package is absent.
     */
    private static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private static void startAppActivity(Context context, String packName, String className,
            String icon) {

        Intent intent = new Intent(context, APPWelActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("packageName", packName);
        intent.putExtra("icon", icon);
        context.startActivity(intent);
    }

    private static void gotoWeb(Context context, String url) {
        String decodeUrl = decodeUrl(url);
        
        LogUtil.debug("AppUttl gotoWeb decodeUrl ="+ decodeUrl);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "智能设备");
        intent.putExtra("weburl", decodeUrl);
        context.startActivity(intent);
    }

    public static void toApp(Context context, String paramters) {
        // Input without '&' is rejected even if it holds a single valid pair.
        if (TextUtils.isEmpty(paramters) || !paramters.contains("&")) {
            ToastShow.show(context, "后台参数为空，请联系客户");
            return;
        }

        Map<String, String> map = parseParameters(paramters);

        String decodeAppPackage = decodeUrl(map.get("app_package"));

        if (TextUtils.isEmpty(decodeAppPackage) || !decodeAppPackage.contains("@")) {
            ToastShow.show(context, "解析后应用参数为空，请联系客户");
            return;
        }

        Map<String, String> parseAppPackage = parseAppPackage(decodeAppPackage);

        String packName = parseAppPackage.get("packName");
        String className = parseAppPackage.get("className");

        if (TextUtils.isEmpty(packName) || TextUtils.isEmpty(className)) {
            ToastShow.show(context, "智能设备app信息不存在 packName:"
                    + (TextUtils.isEmpty(packName) ? " null" : packName) + " className: "
                    + (TextUtils.isEmpty(className) ? " null" : className));
            return;
        }
        LogUtil.debug("AppUttl packName:" + (TextUtils.isEmpty(packName) ? " null" : packName)
                + " className: " + (TextUtils.isEmpty(className) ? " null" : className));

        // These two URLs are read raw. gotoWeb decodes the description URL itself, and the
        // download URL is decoded just before use.
        String desUrl = map.get("app_description_url");

        String downUrl = map.get("app_download_url");

        // Branch order is fixed: an installed app wins over the description page, which wins over
        // the download link.
        if (isAppInstalled(context, packName)) {

            String appIconUrl = map.get("app_icon_url");
            String decodeIcon = decodeUrl(appIconUrl);

            LogUtil.debug(" AppUttl decodeIcon =" + decodeIcon);

            startAppActivity(context, packName, className, decodeIcon);

        } else if (!TextUtils.isEmpty(desUrl)) {
            gotoWeb(context, desUrl);
        } else if (!TextUtils.isEmpty(downUrl)) {
            downUrl = decodeUrl(downUrl);
            gotoLoadApk(context, downUrl);
        } else {
            ToastShow.show(context, "程序参数错误，请联系客户");
        }
    }

    public static void gotoLoadApk(Context context, String url) {
        // ACTION_VIEW lets the system choose a handler for the URI. startActivity throws if no app
        // can handle it.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

        context.startActivity(intent);
    }

    private static Map<String, String> parseParameters(String parameters) {
        LogUtil.debug(" AppUttl analyticalParameters parameters =" + parameters);
        Map<String, String> map = new HashMap<String, String>();
        // Parts without '=' are skipped. A later duplicate key overwrites an earlier one, and for
        // 'k=a=b' only 'a' is kept as the value.
        for (String string : parameters.split("&")) {
            if (!string.contains("=")) {
                continue;
            }

            // keep trailing empty values so "key=" yields an empty value
            String[] split = string.split("=", -1);
            map.put(split[0], split[1]);

        }
        return map;
    }

    private static Map<String, String> parseAppPackage(String str) {

        Map<String, String> map = new HashMap<String, String>();
        // The caller has checked for at least one '@', so split[1] exists. With more, as in
        // 'p@c@x', only the first two parts are used.
        String[] split = str.split("@", -1);
        map.put("className", split[1]);
        map.put("packName", split[0]);

        LogUtil.debug(" AppUttl analyticalAppPackage className =" + split[1] + " packName ="
                + split[0]);

        return map;
    }

    private static String decodeUrl(String incodeStr) {

        // The empty check only logs. Decoding still runs afterwards.
        if (TextUtils.isEmpty(incodeStr)) {
            LogUtil.debug(" AppUttl decodeString incodeStr ==null");
        }
        String decode = "";
        try {
            // URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters. Any
            // exception is logged and leaves the result as the empty string.
            decode = java.net.URLDecoder.decode(incodeStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(" AppUttl decodeString Exception");
        }

        return decode;
    }
}
