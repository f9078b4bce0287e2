/*
 * Loads a homework list as a HomeWorkResponseEntity in the background. The caller supplies a
 * relative URL template with {last} and {size} placeholders. These are filled from mLastId and
 * mPageSize before CylaVoRestClient.getHomeWorkList is called with the saved access token. The
 * parsed result is held in mData, delivered again on restart, and released and cleared on reset.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.HomeWorkResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class ClassHomeWorkListLoader extends AsyncTaskLoader<HomeWorkResponseEntity>{

	public ClassHomeWorkListLoader(Context context) {
		super(context);
		mContext = context;
	}
	public ClassHomeWorkListLoader(Context context,String last,String size,String urlandParameters) {
		super(context);
		mContext = context;
		mLastId = last;
		this.mPageSize = size;
		this.mParameters=urlandParameters;
	}
	Context mContext;
	
	/**
	 * With the two-argument constructor, these defaults fill the template with last 0 and size 20.
	 */
	String mLastId = "0";
	String mPageSize = "20";
	public ClassHomeWorkListLoader(Context context,String urlandParamters) {
		super(context);
		mContext = context;
		this.mParameters=urlandParamters;
	}

	HomeWorkResponseEntity mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	String mParameters="";
	@Override
	public HomeWorkResponseEntity loadInBackground() {
		HomeWorkResponseEntity result = null;
		// An empty or null last id is replaced by "0", so the template never receives an empty
		// value.
		if(TextUtils.isEmpty(mLastId))
			mLastId = "0";
		String content = "";
		try {
			// Example: "...?last={last}&size={size}" with last "" and size "20" becomes
			// "...?last=0&size=20". The replacement overwrites mParameters, so later loads of this
			// instance reuse the first filled values.
			mParameters=mParameters.replace("{last}", mLastId);
			mParameters=mParameters.replace("{size}", mPageSize);
			content = CylaVoRestClient.getHomeWorkList(mParameters,PrefUtils.getAccessToken(mContext));
			result = new Gson().fromJson(content,new TypeToken<HomeWorkResponseEntity>(){}.getType());
			// A null parse result is turned into an exception so it goes through the same logging
			// path; result stays null and null is returned.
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
	public void deliverResult(HomeWorkResponseEntity data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		HomeWorkResponseEntity oldData = mData;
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
	public void onCanceled(HomeWorkResponseEntity data) {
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

	protected void onReleaseResources(HomeWorkResponseEntity data) {
	}

}
