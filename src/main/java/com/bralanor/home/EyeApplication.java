/*
 * Holds process-wide state reached through getInstance. onCreate sets the instance, prepares
 * configuration, crash handling and the user agent, then builds the token store and takes its
 * stored login data as initialData. The child and class getters read the stored choices from that
 * store and fall back to the login data. The board cache's reader and writer are made on first use
 * over the content resolver.
 */
package com.bralanor.home;

import android.app.Application;
import android.text.TextUtils;

import com.bralanor.CrashHandler;
import com.bralanor.persistance.ConversationReader;
import com.bralanor.persistance.ConversationWriter;
import com.bralanor.persistance.DatabaseReader;
import com.bralanor.persistance.DatabaseWriter;
import com.cylavo.PropertiesConfig;
import com.cylavo.UserAgentManager;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v2.LoginResponseData;

/**
 * The application: holds the signed-in user's data, the token store, the current child and class, the device
 * environment and the board cache's reader and writer.
 */
public class EyeApplication extends Application {

	private static EyeApplication instance;

	public AccessTokenManager mAccessTokenManager;
	public LoginResponseData initialData;
	public double mLatitude;
	public double mLongitude;

	private String mOsVersion;
	private String mDeviceId;
	private String mScreenWidth;
	private String mScreenHeight;
	private ConversationReader conversationReader;
	private ConversationWriter conversationWriter;

	public static EyeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		instance = this;
		PropertiesConfig.init(this);
		CrashHandler.getInstance().init(this);
		UserAgentManager.getInstance().setUserAgentJson(this);
		mAccessTokenManager = new AccessTokenManager(this);
		// Null when no login data was stored; it can be replaced later by fresher login data, as
		// the home screen does after reading the user again.
		initialData = mAccessTokenManager.getLoginData();
	}

	public void setOsEnv(String osVersion, String deviceId, String screenWidth, String screenHeight) {
		mOsVersion = osVersion;
		mDeviceId = deviceId;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	public String getmOsVersion() {
		return mOsVersion;
	}

	public String getmDeviceId() {
		return mDeviceId;
	}

	public String getmScreenWidth() {
		return mScreenWidth;
	}

	public String getmScreenHeight() {
		return mScreenHeight;
	}

	public String getAccessToken() {
		return mAccessTokenManager.getmAccessToken();
	}

	/**
	 * The chosen child, else the first child of the signed-in parent, else "0".
	 */
	public String getKidId() {
		// An empty stored id counts as unset; with no kids in the login data the result is "0",
		// never null.
		String id = mAccessTokenManager.getString(AccessTokenManager.KID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		CirlceDTO kid = firstKid();
		return kid == null ? "0" : String.valueOf(kid.getId());
	}

	public String getKidName() {
		String name = mAccessTokenManager.getString(AccessTokenManager.KID_NAME);
		CirlceDTO kid = firstKid();
		// A stored name wins even when kids exist; with neither, the result is null, unlike
		// getKidId.
		return name != null || kid == null ? name : kid.getDisplayName();
	}

	public String getKidPic() {
		String pic = mAccessTokenManager.getString(AccessTokenManager.KID_PIC);
		CirlceDTO kid = firstKid();
		// Same precedence as getKidName, applied to the picture.
		return pic != null || kid == null ? pic : kid.getPic();
	}

	public void setKidId(String kidId) {
		mAccessTokenManager.putString(AccessTokenManager.KID_ID, kidId);
	}

	public void setKidName(String kidName) {
		mAccessTokenManager.putString(AccessTokenManager.KID_NAME, kidName);
	}

	public void setKidPic(String kidPic) {
		mAccessTokenManager.putString(AccessTokenManager.KID_PIC, kidPic);
	}

	/**
	 * The class chosen by a teacher, else the class of the signed-in user.
	 */
	public String getClassesId() {
		return mAccessTokenManager.getClassId(this);
	}

	public String getSchoolId() {
		return mAccessTokenManager.getSchoolId();
	}

	public ConversationReader getConversationReader() {
		if (conversationReader == null) {
			// Made once on first request and then reused for the life of the application.
			conversationReader = new ConversationReader(new DatabaseReader(getContentResolver()));
		}
		return conversationReader;
	}

	public ConversationWriter getConversationWriter() {
		if (conversationWriter == null) {
			conversationWriter = new ConversationWriter(new DatabaseWriter(getContentResolver()));
		}
		return conversationWriter;
	}

	private CirlceDTO firstKid() {
		// Returns null when the login data, its kid list or that list's entries are missing;
		// otherwise returns the first kid in list order.
		if (initialData == null || initialData.getKids() == null || initialData.getKids().isEmpty()) {
			return null;
		}
		return initialData.getKids().get(0);
	}
}
