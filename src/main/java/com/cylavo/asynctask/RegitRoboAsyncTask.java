/*
 * Registers a user, or updates a registration, by sending a body to the registeruser endpoint and
 * reporting the parsed reply. The type string picks the HTTP method: "put" sends a PUT carrying a
 * stored access token, and anything else, including null, sends a POST with none. Progress-dialog
 * handling, cancel notification and callback tagging follow the same RoboAsyncTask order as the
 * other tasks in this package.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.BaseResponse;
import com.squareup.timessquare.HttpUtils;

import org.apache.http.util.EntityUtils;

import java.lang.reflect.Type;

import roboguice.util.RoboAsyncTask;

public class RegitRoboAsyncTask  extends RoboAsyncTask<BaseResponse> {
	ProgressDialog dialog;
	private String data;
	AsyncTaskCallBack mAsyncTaskCallBack;
	private Activity activity;
	/**
	 * Set once in the constructor and only compared against "put" in call to choose between PUT
	 * and POST.
	 */
	String type;
	public RegitRoboAsyncTask(Context context, String data,AsyncTaskCallBack asyncTaskCallBack,String type) {
		super(context.getApplicationContext());
		this.data =data;
		mAsyncTaskCallBack=asyncTaskCallBack;
		activity = (Activity) context;
		this.type =type;
	}

	public BaseResponse call() throws Exception {
		if(getContext() ==null){
			throw new Exception("");
		}
		String url =PropertiesConfig.getApiUrl()+"/registeruser";
		String json ="";
		// Calling equals on the literal keeps a null type on the POST branch instead of throwing
		// NullPointerException.
		if("put".equals(type)){
			SharedPreferences preferences = getContext().getSharedPreferences("eye_config", Context.MODE_PRIVATE);
			// The token comes from the private "eye_config" preferences. If none was stored it is
			// null and is still passed on to putEntity.
			String token = preferences.getString("eye_config_accesstoken", null);			
			json  = EntityUtils.toString(HttpUtils.putEntity(url, data,token));
		}else{
			json  = EntityUtils.toString(HttpUtils.postEntity(url, data,null));
		}
		
		if(json ==null){
			throw new Exception("注册失败!");
		}
		
		Gson gson = new Gson();
		// Named responseType so it does not shadow the type field that selects the HTTP method.
		Type responseType = new TypeToken<BaseResponse>(){}.getType();
		BaseResponse response = gson.fromJson(json, responseType);
		// These are the same three outcomes as the other tasks: success returns, a server-reported
		// failure throws its message, and an unparsed reply throws a fixed message.
		if(response !=null && response.get_metadata() !=null && response.get_metadata().isSucessful()){
			return response;
		}
		if(response !=null && response.get_metadata() !=null){
			throw new Exception(response.get_metadata().getMessage());
		}
		throw new Exception("注册失败");
	}
	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("正在注册");
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
		
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.cancel(getClass().getSimpleName());
		}
		return super.cancel(mayInterruptIfRunning);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onException(getClass().getSimpleName(), e.getMessage());
		}		 
	}
	
	@Override
	protected void onSuccess(BaseResponse responseVoid) throws Exception {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onSuccess(responseVoid);
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onSuccess(getClass().getSimpleName(), responseVoid);
		}
	}

}
