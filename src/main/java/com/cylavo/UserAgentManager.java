/*
 * Keeps one shared UserAgent that describes the app and device, and turns it into JSON for HTTP
 * requests. getInstance lazily creates the manager and a shared Gson. setUserAgentJson must run
 * once with a Context before the JSON methods return anything but an empty string. The nested
 * UserAgent's serializers read the manager's userAgent field, not the instance they are called on.
 */
package com.cylavo;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

/**
 * 维护http请求的useragent信息
 *
 */
public class UserAgentManager {
	

	/**
	 * getInstance sets both statics lazily, and the UserAgent serializers use gson, so getInstance
	 * must have run before they are called.
	 */
	private static UserAgentManager manager = null;
	private static Gson gson ;
	public static UserAgentManager getInstance(){
		if(manager == null){
			manager = new UserAgentManager();
		}
		if(gson == null){
			gson = new Gson();
		}
		return manager;
	}
	
	
	public  class UserAgent{
		private String userID;
		private String appName;
		private String version;
		private String mobileModel;
		private String mobileVersion;
		private String systemModel;

		public String getSystemModel() {
			return systemModel;
		}
		public void setSystemModel(String systemModel) {
			this.systemModel = systemModel;
		}
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		/**
		 * Gson writes field names, so this value appears under the key version, not appVersion.
		 */
		public String getAppVersion() {
			return version;
		}
		public void setAppVersion(String version) {
			this.version = version;
		}
		public String getMobileModel() {
			return mobileModel;
		}
		public void setMobileModel(String mobileModel) {
			this.mobileModel = mobileModel;
		}
		public String getMobileVersion() {
			return mobileVersion;
		}
		public void setMobileVersion(String mobileVersion) {
			this.mobileVersion = mobileVersion;
		}
		public String toJson(){
			String json = "";
			if(userAgent != null){
				json = gson.toJson(userAgent);
			}
			return json;
		}
		/**
		 * Gson leaves out null fields by default, so blanking the three device fields before
		 * serializing drops them from the output. They are restored afterwards, leaving only
		 * userID, appName and version in the JSON.
		 */
		public String toCylaVoJson(){
			String json = "";
			if(userAgent != null){
				String savedMobileModel = userAgent.getMobileModel();
				String savedMobileVersion = userAgent.getMobileVersion();
				String savedSystemModel = userAgent.getSystemModel();
				userAgent.setMobileModel(null);
				userAgent.setMobileVersion(null);
				userAgent.setSystemModel(null);
				json = gson.toJson(userAgent);
				userAgent.setMobileModel(savedMobileModel);
				userAgent.setMobileVersion(savedMobileVersion);
				userAgent.setSystemModel(savedSystemModel);
			}
			return json;
		}
		
	}
	
	
	private UserAgent userAgent;
	public UserAgent getUserAgent(){
		// Before setUserAgentJson runs, this returns a new empty UserAgent that is not stored, so
		// setters called on it are lost.
		return userAgent == null ? new UserAgent() : userAgent;
	}
	
	public void setUserAgentJson(Context context){
		// Fills the fields only once; later calls, even with another Context, keep the first
		// values.
		if(userAgent == null){
			userAgent = new UserAgent();
			userAgent.setAppName(PropertiesConfig.getAPPConfig("head_app_name"));
			userAgent.setUserID(AppInfo
					.getUserID(context));
			userAgent
					.setAppVersion(AppInfo.getAppVersion(context));
			userAgent.setMobileModel(AppInfo.getMachineName(context));
			userAgent
					.setMobileVersion(Build.VERSION.RELEASE);
			userAgent
			.setSystemModel("android");
		}
		
	}
	
	

	
}
