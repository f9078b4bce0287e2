/*
 * Loads a class's study courses for a start–end range as a CourseResponseEntity, with a
 * SharedPreferences cache in front of the network. loadInBackground builds the relative path and
 * returns the stored response for that exact path when one exists. Otherwise it fetches the path
 * with the access token. It stores the fetched text only when it parsed into a successful,
 * non-empty result. mData is delivered again on restart and cleared on reset.
 */
package com.cylavo.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v3.CourseResponseEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.cylavo.network.sync.log.LogUtil;

public class CoursesLoader extends AsyncTaskLoader<CourseResponseEntity>{

	public CoursesLoader(Context context) {
		super(context);
		mContext = context;
	}
	public CoursesLoader(Context context,String classId,String from,String to) {
		super(context);
		mContext = context;
		this.classId=classId;
		this.start=from;
		this.end=to;
	}
	Context mContext;
	
	String start= "";
	String end= "";
	String classId="";

	CourseResponseEntity mData;
	private static final String TAG = LogUtils.makeLogTag(NewMessageLoader.class);
	
	@Override
	public CourseResponseEntity loadInBackground() {
		String url_sub = "";
		String data = "";
		CourseResponseEntity result= null;
			 // Example: class "12", start "100" and end "200" give
			 // "/classes/12/study?start=100&end=200". That string is both the request path and the
			 // cache key, so each class and range is cached separately.
			 url_sub = "/classes/{id}/study?start={start}&end={end}"
					.replace("{id}", String.valueOf(classId))
					.replace("{start}", String.valueOf(start))
					.replace("{end}", String.valueOf(end));
		SharedPreferences sp=	mContext.getSharedPreferences("courses", Context.MODE_PRIVATE);
		try {
			// read the cached response first, fetch from the server if none is stored
			 data = sp.getString(url_sub, "");
			if(TextUtils.isEmpty(data))
				 data =CylaVoRestClient.get(url_sub,PrefUtils.getAccessToken(mContext));
			
			 result=new Gson().fromJson(data,new TypeToken<CourseResponseEntity>(){}.getType());
				
			if (result == null)
				throw new Exception("More recommends list was null.");
			 // Failed or empty responses are not stored, so the next load asks the server again.
			 // commit writes synchronously, which here runs on the loader's worker thread.
			 if(result!=null&&result.get_metadata().isSucessful()&&
			    null!=result.getData()&&result.getData().size()>0){
				 SharedPreferences.Editor edit= sp.edit();
				 edit.putString(url_sub, data);
				 edit.commit();
			 }
		} catch (Exception e) {
			// Any error, including a null parse result, is logged with the text read from cache or
			// network. The method then returns result as it stood when the error was thrown.
			LogUtil.upLoadLogE(mContext, data, e.getStackTrace(),
					e.getClass().getSimpleName().toString(), getClass()
							.getSimpleName(), "loadInBackground");
		}
		return result;
	}

	@Override
	public void deliverResult(CourseResponseEntity data) {
		if (isReset() && data != null) {
			onReleaseResources(data);
		}
		CourseResponseEntity oldData = mData;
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
	public void onCanceled(CourseResponseEntity data) {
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

	protected void onReleaseResources(CourseResponseEntity result) {
	}

}
