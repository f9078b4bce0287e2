/*
 * Stand-in for the old Qiniu Android SDK's JSONObjectRet: the upload callback, called on the main
 * thread with the progress, the JSON answer of the upload server, or the failure.
 */
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/**
	 * Bytes sent so far out of the total; nothing to do unless overridden.
	 */
	public void onProcess(long current, long total) {
	}

	public abstract void onSuccess(JSONObject obj);

	public abstract void onFailure(Exception ex);
}
