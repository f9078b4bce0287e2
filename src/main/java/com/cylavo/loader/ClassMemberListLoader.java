/*
 * Fetches a school class resource as a MyClassResponse on a background thread. loadInBackground
 * builds the absolute URL from PropertiesConfig.getApiUrl plus the school and class ids. It sends
 * a GET through HttpRequest with the access token header, logs the raw body and parses it with
 * Gson. The result is cached in mData and handed back on restart, with no new request unless
 * content changed.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.MyClassResponse;
import com.cylavo.network.HttpRequest;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class ClassMemberListLoader extends AsyncTaskLoader<MyClassResponse>{

	public ClassMemberListLoader(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * The ids are used only to build the request path; the one-argument constructor leaves both
	 * empty.
	 */
	public ClassMemberListLoader(Context context,String schoolId,String classId) {
		super(context);
		mContext = context;
		this.mClassId = classId;
		this.mSchoolId = schoolId;
	}
	Context mContext;
	
	String mLastId = "0";
	String mPageSize = "20";
	String mClassId = "";
	String mSchoolId = "";

	MyClassResponse mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	
	@Override
	public MyClassResponse loadInBackground() {
		MyClassResponse result = null;
		String content = "";
		try {
			 // Example: school "3" and class "8" request the API base URL followed by
			 // "/schools/3/classes/8".
			 content=HttpRequest.get(
			 	new StringBuilder(PropertiesConfig.getApiUrl()).append("/").append("schools/")
					.append(mSchoolId).append("/classes/").append(mClassId))
					.header("access_token", PrefUtils.getAccessToken(mContext)).body();
				LogUtils.LOGE(TAG, content);
				result=new Gson().fromJson(content,new TypeToken<MyClassResponse>(){}.getType());
			// A body that parses to null is routed into the catch so it is logged; the method then
			// returns null.
			if (result == null)
				throw new Exception("More recommends list was null.");
		} catch (Exception e) {
			LogUtil.upLoadLogE(mContext, content, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), getClass()
							.getSimpleName(), "loadInBackground");
		}
		return result;
	}

	@Override
	public void deliverResult(MyClassResponse data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		MyClassResponse oldData = mData;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
		if (oldData != null)
			onReleaseResources(oldData);
	}

	@Override
	protected void onStartLoading() {
		if (mData != null)
			deliverResult(mData);
		if (takeContentChanged() || mData == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(MyClassResponse data) {
		// Releases the result of a load that finished after being canceled, since that result is
		// never delivered.
		super.onCanceled(data);
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	protected void onReleaseResources(MyClassResponse result) {
	}

}
