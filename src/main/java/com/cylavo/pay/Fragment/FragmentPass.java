/*
 * Handles the password step of a multi-screen flow hosted by RegistActivity, using the password
 * and confirmation fields, postData and key inherited from FragmentPhonePassBass. When the host's
 * right-hand button is tapped, onRightClick validates the two entries. With key "pass" it posts
 * postData as JSON through PostPassRoboAsyncTask; with any other key it stores the password and
 * opens the FragmentSetUser step. The task reports back through onSuccess, which then opens the
 * login activity and calls finishAll.
 */
package com.cylavo.pay.Fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.PostPassRoboAsyncTask;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ActivityManager;
import com.cylavo.pay.util.ToastViewUtil;

public class FragmentPass extends FragmentPhonePassBass implements View.OnClickListener, AsyncTaskCallBack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPhone(false); 
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Returns true when input is rejected and false only when every check passes, and it also
	 * returns true with no toast when the fragment is detached. The checks stop at the first
	 * failure: empty password, then length outside 6 to 24 on the raw string, then empty
	 * confirmation, then a trimmed mismatch. For example "abc" fails on length, while "secret1"
	 * against "secret1 " passes because both are trimmed before comparing.
	 */
	private boolean verificationEdittext(String pass) {
		boolean isPass = true;
		if (getActivity() != null) {
			if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (pass.length() < 6 || pass.length() > 24) {
				Toast.makeText(getActivity(), "密码应为6-24位", Toast.LENGTH_SHORT).show();
			} else {
				String verify = verification.getText().toString();
				if (TextUtils.isEmpty(verify)) {
					Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
				} else if (!pass.trim().equals(verify.trim())) {
					Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					isPass = false;
				}
			}
		}
		return isPass;
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		String pass = this.pass.getText().toString();
		if(!verificationEdittext(pass)){
			if(postData!=null){
				if("pass".equals(key)){
					// Any earlier task is passed to cancelAsyncTask before the field is
					// overwritten, so repeated taps do not leave the previous task referenced.
					cancelAsyncTask( postPassRoboAsyncTask);
					// Both password fields get the same untrimmed entry, once the check above has
					// found the two inputs equal.
					postData.setPassword(pass);
					postData.setConfirmpassword(pass);
					String json  = new Gson().toJson(postData);
					postPassRoboAsyncTask = new PostPassRoboAsyncTask(getActivity(), json, this);
					postPassRoboAsyncTask.execute();
				}else{
					postData.setPassword(pass);
					postData.setConfirmpassword(pass);
					RegistActivity.actionStart(getActivity(), "FragmentSetUser", key, "设置资料", "完成",postData);
				}
			}
		}
	}

	@Override
	public void onException(String tag, String exception) {
		
	}

	@Override
	public void cancel(String cancelMsg) {
		
	}

	@Override
	public void onSuccess(String tag, Object obj) {
		if (getActivity() != null) {
			if(obj instanceof APIResponse){
				ToastViewUtil.toastView(getActivity(), (APIResponse)obj);
			}
			// Only a result tagged with PostPassRoboAsyncTask's simple class name leads to login.
			// LoginActivity is addressed by a component name built from the package name plus
			// ".activity.LoginActivity".
			if (PostPassRoboAsyncTask.class.getSimpleName().equals(tag)) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getActivity().getPackageName(), getActivity().getPackageName()+".activity.LoginActivity"));
				startActivity(intent);
				ActivityManager.create().finishAll();
			}
		}
	}
}
