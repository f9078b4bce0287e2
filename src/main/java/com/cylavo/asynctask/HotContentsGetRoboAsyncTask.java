/*
 * Loads the hot-contents data from the API as a HotContentsResponse and stores the last successful
 * raw JSON in the private "hotcontents" preferences. Construction replays the stored copy through
 * the callback before any network work. call later fetches fresh data, and onSuccess or
 * onException forward the result, so onSuccess may reach the callback twice. Callbacks carry the
 * class's simple name as their tag.
 */
package com.cylavo.asynctask;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.HotContentsResponse;
import com.cylavo.network.biz.RegistNet;

import roboguice.util.RoboAsyncTask;

public class HotContentsGetRoboAsyncTask extends RoboAsyncTask<HotContentsResponse>{

	AsyncTaskCallBack mAsyncTaskCallBack;
	public HotContentsGetRoboAsyncTask(Context context,AsyncTaskCallBack asyncTaskCallBack) {
		super(context.getApplicationContext());
		mAsyncTaskCallBack = asyncTaskCallBack;
		// deliver the cached result right away
		SharedPreferences sp  = getContext().getSharedPreferences("hotcontents", Context.MODE_PRIVATE);
		try {
			if (mAsyncTaskCallBack != null ) {
				// If the stored copy is missing or fails to parse, toHomeRes throws and the
				// exception is only printed, so the callback hears nothing.
				HotContentsResponse homer = toHomeRes(sp.getString("hotcontents", ""));
				mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(), homer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HotContentsResponse call() throws Exception {
		if(getContext() == null){
			throw new Exception("");
		}
		String url = PropertiesConfig.getApiUrl()+"/boards/hotcontents";
		// A null body from RegistNet.getCode makes toHomeRes throw.
		return toHomeRes(RegistNet.getCode(getContext(), url)); 
	}
	
	private HotContentsResponse toHomeRes(String json) throws Exception{
		if(json == null){
			throw new Exception("获取头部图片失败!");
		}
		Gson gson = new Gson();
		HotContentsResponse homer =gson.fromJson(json,
				new TypeToken<HotContentsResponse>() {
				}.getType());
		// Success caches the JSON and returns it. A failed metadata flag throws the server's
		// message, and a missing response or metadata throws a fixed message.
		if(homer != null && homer.get_metadata() != null && homer.get_metadata().isSucessful()){
			
			SharedPreferences sp  = getContext().getSharedPreferences("hotcontents", Context.MODE_PRIVATE);
			sp.edit().putString("hotcontents", json).commit();
			return homer;
		}else if(homer != null && homer.get_metadata() != null){
			throw new Exception(homer.get_metadata().getMessage());
		}else{
			throw new Exception("获取头部图片失败");
		}
	}
	
	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return super.cancel(mayInterruptIfRunning);
	}
	@Override
	protected void onException(Exception e) throws RuntimeException {
		
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onException(this.getClass().getSimpleName(),e.getMessage()); 
		}
	}
	@Override
	protected void onSuccess(HotContentsResponse homer)
			throws Exception {
		super.onSuccess(homer);
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),homer);
		}
	}


	
}
