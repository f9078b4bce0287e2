/*
 * Stand-in for the Umeng social SDK's UMAsyncTask, the base of its background tasks, with only the members the
 * app's decompiled unnamed.* tasks (FollowTask, PlatformInfoTask, PlatformKeyTask) override and call.
 */
package com.umeng.socialize.common;

public abstract class UMAsyncTask {

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}
}
