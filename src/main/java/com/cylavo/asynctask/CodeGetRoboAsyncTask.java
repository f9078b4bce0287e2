/*
 * Asks the API to send an SMS verification code to the given phone number and reports the parsed
 * CommentResponse through the callback. call runs the request and turns every failure into an
 * exception, whose message onException forwards. onSuccess forwards the response; both callbacks
 * are tagged with the class's simple name.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.biz.RegistNet;

import roboguice.util.RoboAsyncTask;

public class CodeGetRoboAsyncTask extends RoboAsyncTask<CommentResponse> {
	private String phone;
	private Activity activity;
	AsyncTaskCallBack mAsyncTaskCallBack;

	public CodeGetRoboAsyncTask(Context context, String phone,
			AsyncTaskCallBack mAsyncTaskCallBack) {
		super(context.getApplicationContext());
		this.phone = phone;
		this.mAsyncTaskCallBack = mAsyncTaskCallBack;
	}

	@Override
	public CommentResponse call() throws Exception {
		if (getContext() == null) {
			throw new Exception("");
		}
		// The phone string is appended as the mobile query parameter exactly as passed in.
		String url = PropertiesConfig.getApiUrl()+"/getSMSCode?mobile=" + phone;
		String code=RegistNet.getCode(getContext(), url);
		// A null body from RegistNet.getCode is treated as a failed request.
		if (code== null) {
			throw new Exception("获取验证码失败!");
		}
		Gson gson = new Gson();
		CommentResponse mCommentResponse =gson.fromJson(code,
				new TypeToken<CommentResponse>() {
				}.getType());
		// Only a successful metadata flag counts as success. A failed flag throws the server's
		// message, and a missing response or metadata throws a fixed message.
		if(mCommentResponse != null && mCommentResponse.get_metadata() != null && mCommentResponse.get_metadata().isSucessful()){
			
			return mCommentResponse;
		}else if(mCommentResponse != null && mCommentResponse.get_metadata() != null){
			throw new Exception(mCommentResponse.get_metadata().getMessage());
		}else{
			throw new Exception("获取验证码失败");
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
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onException(this.getClass().getSimpleName(),
					e.getMessage());
		}
	}

	@Override
	protected void onSuccess(CommentResponse mCommentResponse) throws Exception {
		super.onSuccess(mCommentResponse);
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),
					mCommentResponse);
		}
	}

}
