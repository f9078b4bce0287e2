/*
 * Stand-in for the old Qiniu Android SDK's PutExtra: extra form fields (e.g. "x:a") sent with an upload.
 */
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {
	public HashMap<String, String> params = new HashMap<String, String>();
}
