/*
 * Loads the public boards data from the API as a HomeResponse and keeps the last successful raw
 * JSON in the private "boards" preferences. The constructor replays that stored JSON through the
 * callback at once. call then fetches fresh data in the background, and onSuccess or onException
 * forward the outcome. A caller can therefore receive onSuccess twice: first from the cache, then
 * from the network. Every callback is tagged with the class's simple name.
 */
package com.cylavo.asynctask;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.HomeResponse;
import com.cylavo.dto.v2.VipInfo;
import com.cylavo.network.biz.RegistNet;

import java.util.List;

import roboguice.util.RoboAsyncTask;

public class BoardsPublicRoboAsyncTask extends RoboAsyncTask<HomeResponse>{

	AsyncTaskCallBack mAsyncTaskCallBack;
	public BoardsPublicRoboAsyncTask(Context context,AsyncTaskCallBack asyncTaskCallBack) {
		super(context.getApplicationContext());
		mAsyncTaskCallBack = asyncTaskCallBack;
		// deliver the cached result right away
		SharedPreferences sp  = getContext().getSharedPreferences("boards", Context.MODE_PRIVATE);
		try {
			if (mAsyncTaskCallBack != null ) {
				// If nothing usable is stored, toHomeRes throws and the exception is only printed,
				// so no cached callback fires.
				HomeResponse boards = toHomeRes(sp.getString("boards", ""));
				mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(), boards);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<VipInfo> getObj() {
		return null;
	}
	@Override
	public HomeResponse call() throws Exception {
		if(getContext() == null){
			// This empty message reaches the callback's onException as its text.
			throw new Exception("");
		}
		String url = PropertiesConfig.getApiUrl()+"/boards/public";
		return toHomeRes(RegistNet.getCode(getContext(), url)); 
	}
	
	private HomeResponse toHomeRes(String json) throws Exception{
		if(json == null){
			throw new Exception("获取失败!");
		}
		Gson gson = new Gson();
		HomeResponse boards =gson.fromJson(json,
				new TypeToken<HomeResponse>() {
				}.getType());
		// Three outcomes: a successful metadata flag caches the JSON and returns it, a failed flag
		// throws the server's message, and a missing response or metadata throws a fixed message.
		if(boards != null && boards.get_metadata() != null && boards.get_metadata().isSucessful()){
			
			SharedPreferences sp  = getContext().getSharedPreferences("boards", Context.MODE_PRIVATE);
			// This also runs when the constructor replays the cache, rewriting the same value.
			sp.edit().putString("boards", json).commit();
			return boards;
		}else if(boards != null && boards.get_metadata() != null){
			throw new Exception(boards.get_metadata().getMessage());
		}else{
			throw new Exception("获取失败");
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
	protected void onSuccess(com.cylavo.dto.v2.HomeResponse boards)
			throws Exception {
		super.onSuccess(boards);
		if(mAsyncTaskCallBack != null){
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),boards);
		}
	}
	
	
}
