/*
 * Asks the API whether a mobile number is already registered and succeeds only when it is not,
 * reporting the CommentResponse through the callback. The constructor casts the Context to
 * Activity for the progress dialog, which onPreExecute shows and which success, failure or cancel
 * dismisses. Cancelling only dismisses the dialog; the callback is not told.
 */
package com.cylavo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.biz.RegistNet;

import roboguice.util.RoboAsyncTask;

public class JudgesmsPhoneRoboAsyncTask extends RoboAsyncTask<CommentResponse> {
	private String mobile;
	private Activity activity;
	private ProgressDialog dialog;
	AsyncTaskCallBack mAsyncTaskCallBack;

	public JudgesmsPhoneRoboAsyncTask(Context context, String mobile,
			AsyncTaskCallBack mAsyncTaskCallBack) {
		super(context.getApplicationContext());
		this.mobile = mobile;
		this.mAsyncTaskCallBack = mAsyncTaskCallBack;
		this.activity  =(Activity)context;
	}

	@Override
	public CommentResponse call() throws Exception {
		if (getContext() == null) {
			throw new Exception("");
		}
		
		// The number is substituted as text, so it must not be null.
		String url = (PropertiesConfig.getApiUrl()
				+ "/judgeMobileRegister?mobile={mobile}")
				.replace("{mobile}", mobile);
		String code=RegistNet.getCode(getContext(), url);
		if (code== null) {
			throw new Exception("验证手机码失败!");
		}
		Gson gson = new Gson();
		CommentResponse mCommentResponse =gson.fromJson(code,
				new TypeToken<CommentResponse>() {
				}.getType());
		// data "false" means the number is not registered yet
		boolean successful = mCommentResponse != null && mCommentResponse.get_metadata() != null
				&& mCommentResponse.get_metadata().isSucessful();
		// Outcomes: successful with data "false" returns the response, and successful with "true"
		// throws the already-registered message. Any other data or a failed flag throws the
		// server's message, and a missing response or metadata throws a fixed message.
		if(successful && mCommentResponse.getData().equals("false")){
			
			return mCommentResponse;
		}else if(successful && mCommentResponse.getData().equals("true")){
			throw new Exception("该手机已经注册");
		}else if(mCommentResponse != null && mCommentResponse.get_metadata() != null){
			throw new Exception(mCommentResponse.get_metadata().getMessage());
		}else{
			throw new Exception("验证手机码失败");
		}
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("正在验证手机号码");
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (dialog != null)
			dialog.dismiss();
		return super.cancel(mayInterruptIfRunning);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		if (dialog != null)
			dialog.dismiss();
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onException(this.getClass().getSimpleName(),
					e.getMessage());
		}
	}

	@Override
	protected void onSuccess(CommentResponse mCommentResponse) throws Exception {
		// Here the parent's onSuccess runs before the dialog is dismissed.
		super.onSuccess(mCommentResponse);
		if (dialog != null)
			dialog.dismiss();
		if (mAsyncTaskCallBack != null) {
			mAsyncTaskCallBack.onSuccess(this.getClass().getSimpleName(),
					mCommentResponse);
		}
	}

}
