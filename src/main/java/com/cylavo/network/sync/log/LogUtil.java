/*
 * Wraps Android logging behind the LOGTURNON switch and can report an exception to the server as a
 * Recordclientlogs record. upLoadLogE gathers app, device and error details on the caller's
 * thread. It then serializes them with Gson and hands the JSON to LogRequest on a new thread,
 * using the access token stored in the eye_config preferences.
 */
package com.cylavo.network.sync.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.cylavo.AppInfo;
import com.cylavo.PropertiesConfig;
import com.cylavo.UserAgentManager;
import com.cylavo.dto.v3.Recordclientlogs;

public class LogUtil {
	private static final boolean LOGTURNON = true;
	
	/**
	 * 打印日志
	 */
	public static void error(String prefix,Throwable throwable){
		// getLocalizedMessage may return null, in which case the logged text ends in
		// "stackMessage: null".
		if(LOGTURNON)
			error(prefix+" stackMessage: "+throwable.getLocalizedMessage());
	}
	
	/**
	 * A null msg is printed as the word null.
	 */
	public static void error(String msg){
		if(LOGTURNON)
			Log.e("error", msg!=null?msg:"null");
	}
	
	public static void debug(String msg){
		if(LOGTURNON)
			Log.d("debug", msg);
	}
	
	public static void i(String TAG,String msg){
		if(LOGTURNON)
			Log.i(TAG, msg);
	}
	
	/**
	 * 保存异常log到服务器
	 * @param c 上下文
	 * @param message message为获得具体错误信息，如果为null为未定义类型故障
	 * @param stackMessage 存储触发异常的具体信息;包括引起这个问题的栈信息
	 * @param exceptionName 异常对象的名字
	 * @param sourceFileName 异常文件名
	 * @param methodName 异常方法名
	 */
	public static void upLoadLogE(Context c,String message, StackTraceElement[] stackMessage,String exceptionName,String sourceFileName,String methodName){
		// Nothing is sent without a context, or when AppInfo.isWifi returns false.
		if(c==null)return;
		if(AppInfo.isWifi(c)){
			final Recordclientlogs recordclientlogs =new Recordclientlogs();
			
			
			recordclientlogs.setAppName(PropertiesConfig.getAPPConfig("head_app_name"));
			recordclientlogs.setAppVersion(AppInfo.getAppVersion(c));
			// The error time is epoch milliseconds written as a decimal string.
			recordclientlogs.setErrorTime(String.valueOf(System.currentTimeMillis()));
			recordclientlogs.setUserAgent(UserAgentManager.getInstance().getUserAgent().toJson());
			recordclientlogs.setMessage(message);
			recordclientlogs.setStackMessage(getStringstackMessage(stackMessage));
			recordclientlogs.setExceptionName(exceptionName);
			recordclientlogs.setSourceFileName(sourceFileName);
			recordclientlogs.setMethodName(methodName);
			recordclientlogs.setMachineName(AppInfo.getMachineName(c));	

			SharedPreferences prefs = c.getSharedPreferences("eye_config", Context.MODE_PRIVATE);
			// A missing token is sent as an empty string.
			final String access_token=prefs.getString(
					"eye_config_accesstoken", "");
			
			// The post runs on its own thread because Android forbids network calls on the main
			// thread. The record and the token are final so the anonymous thread can capture them.
			new Thread(){
				@Override
				public void run() {
					Gson gson = new Gson();
					String json = gson.toJson(recordclientlogs);
					LogRequest.post(json, access_token);
				}
			}.start();
		}

		
	}
	
	/**
	 * elements转String
	 */
	public static String getStringstackMessage(StackTraceElement[] logelements) {
		// Each frame is followed by a comma and a newline, so two frames A and B give "A,\nB,\n".
		// Null or empty input gives an empty string.
		StringBuffer sb = new StringBuffer();
		if(logelements!=null){
			for (StackTraceElement lelement : logelements) {
				sb.append(lelement).append(",").append("\n");
			}
		}
		return sb.toString();
	}
	
	public static void LogE(String tag,String message, String stackMessage){
	       if(LOGTURNON){
	    	   // Null values get their own "is null" line instead of being concatenated.
	    	   if(message!=null)
	           Log.e(tag, "message:"+message);
	    	   else
		       Log.e(tag, "message is null");
	    	   if(stackMessage!=null)
	           Log.e(tag, "stackMessage:"+stackMessage);
	    	   else
		       Log.e(tag, "stackMessage is null");
	       }
	    }
}
