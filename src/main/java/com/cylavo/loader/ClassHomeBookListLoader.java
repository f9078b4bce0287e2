/*
 * Loads a home book list as a HomeBookResponseEntity on a background thread through the
 * support-library loader lifecycle. loadInBackground may add a paging query, fetches the JSON with
 * the stored access token and parses it with Gson. deliverResult keeps the parsed object in mData.
 * onStartLoading can then hand it back at once and starts a new load only when content changed or
 * nothing is cached.
 */
package com.cylavo.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.HomeBookResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class ClassHomeBookListLoader extends AsyncTaskLoader<HomeBookResponseEntity>{

	public ClassHomeBookListLoader(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * Paging only takes effect when both last and size are non-empty; the other constructors leave
	 * them empty, so no query is added.
	 */
	public ClassHomeBookListLoader(Context context,String last,String size,String url) {
		super(context);
		mContext = context;
		mLastId = last;
		mPageSize = size;
		this.url=url;
	}
	Context mContext;
	
	String mLastId = "";
	String mPageSize = "";
	String url="";
	public ClassHomeBookListLoader(Context context,String url) {
		super(context);
		mContext = context;
		this.url=url;
	}

	/**
	 * Last delivered result, reused on restart and cleared in onReset.
	 */
	HomeBookResponseEntity mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	
	@Override
	public HomeBookResponseEntity loadInBackground() {
		String url_sub = "";
		String data = "";
		HomeBookResponseEntity result=null;
		try {
			// Example: last "57" with any non-empty size gives "last=57&size=100", which is
			// appended directly onto url.
			if (mLastId.length() > 0 && mPageSize.length() > 0) {
				 // the page size is fixed at 100 regardless of mPageSize
				 url_sub = "last={last}&size={size}"
						.replace("{last}", String.valueOf(mLastId))
						.replace("{size}", "100");
			}
			 data =CylaVoRestClient.get(this.url + url_sub,PrefUtils.getAccessToken(mContext));
			 result=new Gson().fromJson(data,new TypeToken<HomeBookResponseEntity>(){}.getType());
		} catch (Exception e) {
			// Any network or parse failure is logged with the raw response text, and the loader
			// delivers null.
			LogUtil.upLoadLogE(mContext, data, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), getClass()
							.getSimpleName(), "loadInBackground");
			result=null;
		}
		return result;
	}

	@Override
	public void deliverResult(HomeBookResponseEntity data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		HomeBookResponseEntity oldData = mData;
		mData = data;
		// Data reaches the client only while the loader is started. The previous object is
		// released after the new one is delivered, so the client never holds a released result.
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
	public void onCanceled(HomeBookResponseEntity data) {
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

	protected void onReleaseResources(HomeBookResponseEntity result) {
	}

}
