/*
 * Keeps the signed-in user's session in one private preferences file. The token and parsed login
 * data are cached in fields: they are read at construction and by initAccessToken, replaced by
 * storeAccessToken and cleared by clearAccessToken. Profile fields and the chosen class or child
 * are read straight from the preferences on each call. storeAccessToken records the sign-in time
 * that isExpireAccessToken measures against, and the class id falls back from the chosen class to
 * the chosen child's class to the user's own class.
 */
package com.bralanor.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v2.LoginResponseData;
import com.google.gson.Gson;

/**
 * The signed-in user's token and profile, kept in the SharedPreferences "eye_config" that other screens also read
 * (eye_config_accesstoken, eye_config_uid, eye_config_name, eye_config_pwd, eye_config_fullname).
 */
public class AccessTokenManager {

	public static final String PREFS = "eye_config";
	static final String TOKEN = "eye_config_accesstoken";
	static final String UID = "eye_config_uid";
	static final String NAME = "eye_config_name";
	static final String PWD = "eye_config_pwd";
	static final String FULL_NAME = "eye_config_fullname";
	static final String TIME = "eye_config_time";
	static final String DATA = "eye_config_data";
	static final String PIC = "eye_config_pic";
	static final String PHONE = "eye_config_phone";
	static final String PRIMARY_ID = "eye_config_primaryid";
	static final String PRIMARY_NAME = "eye_config_primaryname";
	static final String KID_ID = "eye_config_kidid";
	static final String KID_NAME = "eye_config_kidname";
	static final String KID_PIC = "eye_config_kidpic";
	/** A token is taken as expired this long after sign-in. */
	static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

	private final SharedPreferences prefs;
	private String mAccessToken;
	private LoginResponseData data;

	public AccessTokenManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		initAccessToken();
	}

	/** Reads the stored token and login data. */
	public void initAccessToken() {
		mAccessToken = prefs.getString(TOKEN, null);
		String json = prefs.getString(DATA, null);
		// Login data is stored as the Gson JSON of LoginResponseData, so it comes back null when
		// nothing was stored.
		data = json == null ? null : new Gson().fromJson(json, LoginResponseData.class);
	}

	LoginResponseData getLoginData() {
		return data;
	}

	public void storeAccessToken(LoginResponseData loginData) {
		data = loginData;
		mAccessToken = loginData.getAccessToken();
		// An id that is not a whole number, such as "abc", is stored as uid 0.
		int uid = 0;
		try {
			uid = Integer.parseInt(loginData.getId());
		} catch (NumberFormatException e) {
		}
		// The editor is not committed until the end, so the uid check below still reads the uid of
		// the previous sign-in; a first sign-in compares against 0.
		SharedPreferences.Editor editor = prefs.edit().putString(TOKEN, mAccessToken).putInt(UID, uid)
				.putString(NAME, loginData.getName()).putString(FULL_NAME, loginData.getFullName())
				.putString(PIC, loginData.getPic()).putString(PHONE, loginData.getPhone())
				.putLong(TIME, System.currentTimeMillis()).putString(DATA, new Gson().toJson(loginData));
		// the chosen class or child stays when the same user signs in again (the class list's silent re-login)
		if (uid != prefs.getInt(UID, 0)) {
			editor.remove(PRIMARY_ID).remove(PRIMARY_NAME).remove(KID_ID).remove(KID_NAME).remove(KID_PIC);
		}
		editor.commit();
	}

	public void storePassword(String password) {
		prefs.edit().putString(PWD, password).commit();
	}

	public void clearAccessToken() {
		mAccessToken = null;
		data = null;
		// Uid, names, password and the chosen class or child stay; with TIME gone,
		// isExpireAccessToken reports expired until the next sign-in.
		prefs.edit().remove(TOKEN).remove(TIME).remove(DATA).commit();
	}

	public boolean isAccessTokenExist() {
		return !TextUtils.isEmpty(mAccessToken);
	}

	public boolean isExpireAccessToken() {
		// Compares the time since sign-in with 30 days (2,592,000,000 ms); with no sign-in time
		// stored, the default 0 makes any current clock count as expired.
		return System.currentTimeMillis() - prefs.getLong(TIME, 0) > TOKEN_LIFETIME;
	}

	public String getmAccessToken() {
		return mAccessToken;
	}

	public int getmUid() {
		return prefs.getInt(UID, 0);
	}

	public String getLoginId() {
		return String.valueOf(getmUid());
	}

	public String getmName() {
		return prefs.getString(NAME, null);
	}

	public String getStorePassword() {
		return prefs.getString(PWD, null);
	}

	public String getmFullName() {
		return prefs.getString(FULL_NAME, null);
	}

	public void setmFullName(String fullName) {
		prefs.edit().putString(FULL_NAME, fullName).commit();
	}

	public String getNickName() {
		return data == null ? null : data.getNickName();
	}

	public String getPic() {
		return prefs.getString(PIC, null);
	}

	public void setPic(String pic) {
		prefs.edit().putString(PIC, pic).commit();
	}

	public void setPhone(String phone) {
		prefs.edit().putString(PHONE, phone).commit();
	}

	public String getCover() {
		return data == null ? null : data.getCover();
	}

	public String getSchoolId() {
		return data == null ? null : data.getSchoolId();
	}

	/** The class a teacher chose, else in the parent app the chosen child's class, else the user's own class. */
	public String getClassId(Context context) {
		String primary = getPrimaryId();
		// "0", the default of getPrimaryId, means no class was chosen.
		if (!TextUtils.isEmpty(primary) && !"0".equals(primary)) {
			return primary;
		}
		// Only the parent flavour looks at the chosen child; its class comes from the kid in the
		// login data whose id, as text, equals the stored kid id, e.g. kid id "12" matches a kid
		// whose getId() is 12.
		String kidId = PropertiesConfig.isFamily() ? prefs.getString(KID_ID, null) : null;
		if (kidId != null && data != null && data.getKids() != null) {
			for (CirlceDTO kid : data.getKids()) {
				if (kidId.equals(String.valueOf(kid.getId())) && kid.getClassId() != null) {
					return kid.getClassId();
				}
			}
		}
		return data == null ? null : data.getClassId();
	}

	public String getClassName() {
		// A name stored with the chosen class wins; otherwise the name is looked up among the
		// user's classes by the id that getClassId resolves.
		String name = prefs.getString(PRIMARY_NAME, null);
		if (name == null && data != null && data.getMyClass() != null) {
			String classId = getClassId(null);
			for (CirlceDTO c : data.getMyClass()) {
				if (String.valueOf(c.getId()).equals(classId)) {
					name = c.getDisplayName();
				}
			}
		}
		return name;
	}

	public String getPrimaryId() {
		// Returns "0" rather than null when no class was chosen.
		return prefs.getString(PRIMARY_ID, "0");
	}

	public void setPrimaryId(String id) {
		prefs.edit().putString(PRIMARY_ID, id).commit();
	}

	public String getPrimaryDisplayName(Context context) {
		return prefs.getString(PRIMARY_NAME, null);
	}

	public void setPrimaryDisplayName(Context context, String name) {
		prefs.edit().putString(PRIMARY_NAME, name).commit();
	}

	public String getKidName(Context context) {
		// Goes through the application, which falls back to the first child in the login data when
		// no name was stored.
		return EyeApplication.getInstance().getKidName();
	}

	public String getKidPic(Context context) {
		return EyeApplication.getInstance().getKidPic();
	}

	public void setKidName(Context context, String name) {
		putString(KID_NAME, name);
	}

	public void setKidPic(Context context, String pic) {
		putString(KID_PIC, pic);
	}

	String getString(String key) {
		return prefs.getString(key, null);
	}

	void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
