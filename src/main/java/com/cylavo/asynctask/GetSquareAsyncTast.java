/*
 * Fetches one page of square activity items from a fixed news endpoint, keyed by newId and lastId,
 * and returns the parsed ChildCareItemsResponse. The constructor casts the Context to Activity for
 * the progress dialog, which is shown only when lastId is "0". Every exit path dismisses the
 * dialog if present, then notifies the callback tagged with the class's simple name.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.cylavo.network.HttpRequest;

import roboguice.util.RoboAsyncTask;

public class GetSquareAsyncTast extends RoboAsyncTask<ChildCareItemsResponse> {
	private  double[] loc ; 
	private Activity activity;
	ProgressDialog dialog;
	AsyncTaskCallBack mAsyncTaskCallBack;
	private String lastId;
	private String newId;

	public GetSquareAsyncTast(Context context, double[] loc,String lastId,String newId,AsyncTaskCallBack mAsyncTaskCallBack) {
		super(context.getApplicationContext());
		this.loc = loc;
		this.mAsyncTaskCallBack = mAsyncTaskCallBack;
		this.activity  =(Activity)context;
		this.lastId = lastId;
		this.newId = newId;

	}

	@Override
	public ChildCareItemsResponse call() throws Exception {
		if (getContext() == null) {
			throw new Exception("");
		}
		// Both ids are substituted as text, so neither may be null; for example, newId "5" and
		// lastId "0" give .../newId/5/lastId/0.
		String url = "http://activity.wpv3.cylavo.com/?json_route=/api/news/newId/{newId}/lastId/{lastId}"
				.replace("{newId}", newId).replace("{lastId}", lastId);
		String json = null;
		try {
			// Any request error is replaced by a fixed message, so the original cause never
			// reaches the callback.
			json = HttpRequest.get(url).body();
		} catch (Exception e) {
			throw new Exception("获取广场活动失败");
		}
		if (json == null) {
			throw new Exception("获取广场活动失败");
		}
		Gson gson = new Gson();
		ChildCareItemsResponse mHomeResponse =gson.fromJson(json,
				new TypeToken<ChildCareItemsResponse>() {
		}.getType());
		// Only the presence of data is checked; no metadata flag is read.
		if(mHomeResponse.getData() != null){
			return mHomeResponse;
		}else{
			throw new Exception("没有最新的广场活动");
		}
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		// only show progress on the first page
		if("0".equals(lastId)){
			dialog = new ProgressDialog(activity);
			dialog.setTitle("提示");
			dialog.setMessage("正在获取广场活动内容");
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			dialog.show();
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// dialog stays null for later pages, so this check and the ones below are needed.
		if(dialog != null){
			dialog.dismiss();
		}
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.cancel(this.getClass().getSimpleName()); 
		}
		return super.cancel(mayInterruptIfRunning);
	}
	@Override
	protected void onException(Exception e) throws RuntimeException {
		if(dialog != null){
			dialog.dismiss();
		}
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onException(this.getClass().getSimpleName(),e.getMessage()); 
		}
	}
	@Override
	protected void onSuccess(ChildCareItemsResponse mHomeResponse) throws Exception {
		if(dialog != null){
			dialog.dismiss();
		}
		super.onSuccess(mHomeResponse);
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),mHomeResponse);
		}
	}

}
