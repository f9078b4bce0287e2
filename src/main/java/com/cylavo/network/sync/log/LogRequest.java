/*
 * Posts a JSON log payload to the androidlogs path under the configured API URL, with the access
 * token as a header.
 */
package com.cylavo.network.sync.log;

import com.cylavo.PropertiesConfig;
import com.cylavo.network.HttpRequest;

public class LogRequest {
	private final static String METHOD="/androidlogs";
	private static final boolean TURNON = true;
	private static boolean wifi;
	
	/**
	 * 将json发送服务器
	 */
	public static void post(String jsoncontent,String access_token){
		// TURNON is a compile-time switch; when it is false, nothing is sent.
		if(TURNON){
			// Any failure of the request is swallowed, so callers never see an exception from
			// logging.
			try {
				HttpRequest.post(
		                PropertiesConfig.getApiUrl()+METHOD)
		                .contentType("application/json")
		                .header("access_token",access_token)
		                .send(jsoncontent).body();
			} catch (Exception e) {
			}
		}
	}
}
