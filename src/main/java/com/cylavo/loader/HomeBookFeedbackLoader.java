/*
 * Requests the homeworks resource under a class path built from mHomeBookId and returns it parsed
 * as a HomeBookFeedbackResponseEntity. The work runs on a background thread through the support
 * loader lifecycle. The JSON comes from CylaVoRestClient.get with the saved access token. The
 * parsed object is cached in mData, so a restart delivers it again and reloads only on a content
 * change or an empty cache.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.HomeBookFeedbackResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class HomeBookFeedbackLoader extends AsyncTaskLoader<HomeBookFeedbackResponseEntity>{

	public HomeBookFeedbackLoader(Context context) {
		super(context);
		mContext = context;
	}
	public HomeBookFeedbackLoader(Context context,String homebookid) {
		super(context);
		mContext = context;
		this.mHomeBookId=homebookid;
	}
	Context mContext;
	
	String mHomeBookId = "";

	HomeBookFeedbackResponseEntity mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	
	@Override
	public HomeBookFeedbackResponseEntity loadInBackground() {
		String data = "";
		HomeBookFeedbackResponseEntity result=null;
		String apiSubfix="";
		try {
			// mHomeBookId fills the {classid} slot: "5" gives "/classes/5/homeworks".
			apiSubfix="/classes/{classid}/homeworks".replace("{classid}", mHomeBookId);
		
			 data =CylaVoRestClient.get(apiSubfix,PrefUtils.getAccessToken(mContext));
			 result=new Gson().fromJson(data,new TypeToken<HomeBookFeedbackResponseEntity>(){}.getType());
			 // Null after parsing is raised as an exception so it reaches the remote log; null is
			 // then returned.
			 if (result == null)
					throw new Exception("More recommends list was null.");
		} catch (Exception e) {
			LogUtil.upLoadLogE(mContext, data, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), getClass()
							.getSimpleName(), "loadInBackground");
		}
		return result;
	}

	@Override
	public void deliverResult(HomeBookFeedbackResponseEntity data) {
		// A result that arrives after reset is released at once, yet it is still stored in mData
		// below.
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		HomeBookFeedbackResponseEntity oldData = mData;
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
	public void onCanceled(HomeBookFeedbackResponseEntity data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Cancels a running load before dropping the cached result.
		onStopLoading();
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	protected void onReleaseResources(HomeBookFeedbackResponseEntity result) {
	}

}
