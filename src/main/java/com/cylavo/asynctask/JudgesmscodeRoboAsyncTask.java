/*
 * Asks the server whether an SMS verification code matches a mobile number and hands the parsed
 * reply to a callback. RoboAsyncTask runs onPreExecute on the UI thread to show a progress dialog,
 * then call on a background thread, then onSuccess or onException back on the UI thread. Each of
 * those outcomes dismisses the dialog, and so does cancel. The callback receives the class's
 * simple name as a tag, so one listener can tell which task is reporting.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.PostRejistData;
import com.cylavo.network.biz.RegistNet;

import java.lang.reflect.Type;

import roboguice.util.RoboAsyncTask;

public class JudgesmscodeRoboAsyncTask  extends RoboAsyncTask<CommentResponse> {
	PostRejistData postData;
	
	private String key;
	private String code;
	private String mobile;
	private ProgressDialog dialog;
	AsyncTaskCallBack mAsyncTaskCallBack;
	private Activity activity;
	/**
	 * The context must be an Activity, because the progress dialog is built from it; otherwise the
	 * cast throws ClassCastException. The base class keeps only the application context.
	 */
	public JudgesmscodeRoboAsyncTask(Context context, String mobile,String code,String key,PostRejistData postData,AsyncTaskCallBack asyncTaskCallBack) {
		super(context.getApplicationContext());
		this.mobile =mobile;
		this.code =code;
		this.key =key;
		this.postData = postData;
		mAsyncTaskCallBack = asyncTaskCallBack;
		activity =(Activity) context;
	}

	public CommentResponse call() throws Exception {
		if(getContext() ==null){
			throw new Exception("");
		}
		String url =PropertiesConfig.getApiUrl()+"/judgesmscode?mobile={mobile}&verifycode={code}";
		// Values are placed into the template exactly as given; mobile "123" and code "4567" give
		// ".../judgesmscode?mobile=123&verifycode=4567".
		url = url.replace("{mobile}", mobile).replace("{code}", code);
		String json = RegistNet.getCode(getContext(), url);
		if(json ==null){
			throw new Exception("登录错误!");
		}
		
		Gson gson = new Gson();
		Type type = new TypeToken<CommentResponse>(){}.getType();
		CommentResponse response = gson.fromJson(json, type);
		// There are three outcomes: a successful metadata flag returns the response, metadata
		// present but unsuccessful throws with the server's message, and a null reply or missing
		// metadata throws a fixed message.
		if(response !=null && response.get_metadata() !=null && response.get_metadata().isSucessful()){
			return response;
		}
		if(response !=null && response.get_metadata() !=null){
			throw new Exception(response.get_metadata().getMessage());
		}
		throw new Exception("获取验证码失败");
	}
	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("正在获取验证码");
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
		
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (dialog != null) {
			dialog.dismiss();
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
	protected void onSuccess(CommentResponse responseVoid) throws Exception {
		super.onSuccess(responseVoid);
		if (dialog != null) {
			dialog.dismiss();
		}		
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onSuccess(getClass().getSimpleName(), responseVoid);
		}
	}

}
