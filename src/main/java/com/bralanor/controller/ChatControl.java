/*
 * Singleton, filled in by Guice injection, that passes user, timeline and moment-detail requests
 * to the injected web service client and returns its raw string result. Every call except
 * getMomentDetail also logs that result at debug level.
 */
package com.bralanor.controller;

import android.util.Log;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ChatControl {
	
	@Inject
	private ApiWebServiceClientImpl webServiceClient;
	@Inject
	EyeApplication application;
	
	public String getUsers(){
		String result = webServiceClient.getUsers();
		Log.d("webServiceClient", result);
		return result;
	}

    public String timeline() {
        String result = webServiceClient.timeline();
        Log.d("webServiceClient", result);
        return result;
    }

    public String timeline(String userId) {
        String result = webServiceClient.timeline(userId);
        Log.d("webServiceClient", result);
        return result;
    }
	
	public String getMomentDetail(String id){
		String result = webServiceClient.getMomentDetail(id);
		return result;
	}
}
