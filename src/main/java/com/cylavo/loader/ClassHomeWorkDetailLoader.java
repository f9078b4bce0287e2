/*
 * Fetches one homework's detail as a HomeWorkDetailResponseEntity on a background thread, using
 * the same cache-and-deliver loader lifecycle as the other loaders. loadInBackground builds a
 * relative path from the homework id and may add a last/size paging query. It passes the path to
 * CylaVoRestClient.get with the saved access token and parses the reply with Gson. onStartLoading
 * returns the cached mData immediately and forces a fresh load only when nothing is cached or
 * content changed.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.HomeWorkDetailResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class ClassHomeWorkDetailLoader extends AsyncTaskLoader<HomeWorkDetailResponseEntity>{

	public ClassHomeWorkDetailLoader(Context context) {
		super(context);
		mContext = context;
	}
	public ClassHomeWorkDetailLoader(Context context,String last,String size,String homeworkid) {
		super(context);
		mContext = context;
		mLastId = last;
		this.mPageSize = size;
		this.mHomeWorkId=homeworkid;
	}
	Context mContext;
	
	String mLastId = "";
	/**
	 * Defaults to 20, but paging also needs a non-empty mLastId, so the two-argument constructor
	 * never adds a query.
	 */
	String mPageSize = "20";
	String mHomeWorkId = "";
	public ClassHomeWorkDetailLoader(Context context,String homeworkid) {
		super(context);
		mContext = context;
		this.mHomeWorkId=homeworkid;
	}

	HomeWorkDetailResponseEntity mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	
	@Override
	public HomeWorkDetailResponseEntity loadInBackground() {
		String data = "";
		HomeWorkDetailResponseEntity result=null;
		String apiSubfix="";
		try {
			apiSubfix="/homeworks/{id}".replace("{id}", mHomeWorkId);
			// Example: id "9", last "40" and size "20" give "/homeworks/9?last=40&size=20"; an
			// empty last or size leaves just "/homeworks/9".
			if (mLastId.length() > 0 && mPageSize.length() > 0) {
				String url_sub = "last={last}&size={size}"
					.replace("{last}", String.valueOf(mLastId))
					.replace("{size}", String.valueOf(mPageSize));
				apiSubfix += "?" + url_sub;
			}
		
			 data =CylaVoRestClient.get(apiSubfix,PrefUtils.getAccessToken(mContext));
			 result=new Gson().fromJson(data,new TypeToken<HomeWorkDetailResponseEntity>(){}.getType());
		} catch (Exception e) {
			// Errors are reported along with whatever response text was received, and null is
			// returned to the client.
			LogUtil.upLoadLogE(mContext, data, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), getClass()
							.getSimpleName(), "loadInBackground");
			result=null;
		}
		return result;
	}

	@Override
	public void deliverResult(HomeWorkDetailResponseEntity data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		HomeWorkDetailResponseEntity oldData = mData;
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
	public void onCanceled(HomeWorkDetailResponseEntity data) {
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

	protected void onReleaseResources(HomeWorkDetailResponseEntity result) {
	}

}
