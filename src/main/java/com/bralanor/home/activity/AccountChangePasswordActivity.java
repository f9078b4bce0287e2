/*
 * Lets the signed-in user change their account password. onCreate binds four input fields and
 * prefills the account field from the "account" intent extra. The save menu item checks the input
 * on the main thread and, when every check passes, calls updatePassword. updatePassword sends the
 * old, new and confirm values through webServiceClient on a RoboAsyncTask while a non-cancelable
 * progress dialog covers the screen. The three password fields are written by the click listener
 * and read later by the task's call(), so the request uses the values from the latest submit, and
 * the activity finishes only when the server reports success.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ToastUtils;
import com.google.gson.Gson;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.pay.util.ToastViewUtil;

import roboguice.util.RoboAsyncTask;

public class AccountChangePasswordActivity extends ChatBaseActivity{

    Gson gson;
	/**
	 * Set from the edit fields on each submit and read on the background thread in updatePassword;
	 * they are not cleared afterwards.
	 */
	private String oldPassword;
	private String newPassword;
	private String confirmNewPassword;
	private ApiWebServiceClientImpl webServiceClient;

	EditText pwd_setting_edit_account,
			pwd_setting_edit_new_password, pwd_setting_edit_new_password_confirm,pwd_setting_edit_old_password;

	/**
	 * Assigned at the end of onCreate and used as the Toast context in the menu listener and in
	 * the task's onSuccess.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.nux_signup_change_password);		
		webServiceClient = new ApiWebServiceClientImpl();
        gson = new Gson();
		pwd_setting_edit_account = (EditText) findViewById(R.id.pwd_setting_edit_account);
		pwd_setting_edit_old_password=(EditText) findViewById(R.id.pwd_setting_edit_old_password);
		pwd_setting_edit_new_password = (EditText) findViewById(R.id.pwd_setting_edit_new_password);
		pwd_setting_edit_new_password_confirm = (EditText) findViewById(R.id.pwd_setting_edit_new_password_confirm);

		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle("修改密码");

		pwd_setting_edit_account.setText(getIntent().getStringExtra("account"));
		context=this;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the item first; only when it declines is Up handled here, and any
		// other item returns false so the framework keeps dispatching it.
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Hides the soft keyboard before the window closes so it does not stay open after
				// finish.
				closeBoard(this);
				finish();
				break;
			default:
				return false;
			}
		}
		return true;
	}

    @Override
	public boolean onCreateOptionsMenu(final Menu menuin) {
		
		getSupportMenuInflater().inflate(R.menu.submit_topic_action_menu, menuin);

		final MenuItem menuItem=menuin.findItem(R.id.action_save);
		menuItem.setTitle("确定");
		menuItem.setTitle(R.string.medicine_tijiao);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Values are trimmed, so surrounding spaces are neither checked nor sent; for
				// example " abc123 " becomes "abc123", six characters, and passes the length
				// check.
				oldPassword =pwd_setting_edit_old_password.getText().toString().trim();
				newPassword = pwd_setting_edit_new_password.getText().toString().trim();
				confirmNewPassword = pwd_setting_edit_new_password_confirm.getText().toString().trim();

				// Checks run in order: empty old password, empty new or confirm password,
				// new-password length, then mismatch. The first failure shows a toast and stops,
				// and updatePassword runs only when all four pass.
				if(oldPassword.equals("")){
					Toast.makeText(context, "密码不能为空",Toast.LENGTH_SHORT).show();
					return false;
				}
				else if (newPassword.equals("") || confirmNewPassword.equals("")) {
						if (newPassword.equals("")) {
							Toast.makeText(context, "新密码不能为空",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "确认密码不能为空",Toast.LENGTH_SHORT).show();
						}
                    } else if(newPassword.length()<6||newPassword.length()>24){
						Toast.makeText(context, "密码应为6-24位",Toast.LENGTH_SHORT).show();
						return false;
					}
					else if (!newPassword.equals(confirmNewPassword)) {
						Toast.makeText(context, "确认密码与新密码不一致",Toast.LENGTH_SHORT).show();
					} else {
						updatePassword();
					}
				return true;
			}
		});
		return true;
	}

	/**
	 * 修改账号密码
	 */
	private void updatePassword() {
		// When the helper reports no network, no dialog is shown and no request is made.
		if (NetworkHelper.isNetworkAvailable(this, true)) {
            final AlertDialog dialog = LightProgressDialog.create(this, R.string.sign_in_progress_resetting);
            // Cannot be dismissed by the user; both onException and onSuccess dismiss it, so it
            // stays up until the request ends either way.
            dialog.setCancelable(false);
            dialog.show();
            RoboAsyncTask<APIResponse> task = new RoboAsyncTask<APIResponse>(this) {
                @Override
                public APIResponse call() throws Exception {
                    // Runs off the main thread and reads the three fields as they were when the
                    // task ran.
                    APIResponse resultEntity = webServiceClient.changeAccountPassword(oldPassword,newPassword,confirmNewPassword);
                    return resultEntity;
                }

                @Override
                protected void onException(Exception ex) throws RuntimeException {
                    dialog.dismiss();
                    ToastUtils.show(AccountChangePasswordActivity.this, ex.getMessage());

                }

                @Override
                public void onSuccess(APIResponse resultEntity) {
                    dialog.dismiss();
                    closeBoard(AccountChangePasswordActivity.this);
                    // Success is decided by the metadata flag, not by the absence of an exception;
                    // on failure the server's message is shown and the screen stays open so the
                    // user can retry.
                    if (!resultEntity.get_metadata().isSucessful()) {
                        Toast.makeText(context,resultEntity.get_metadata().getMessage(),Toast.LENGTH_SHORT).show();

                    } else {
                    	ToastViewUtil.toastView(AccountChangePasswordActivity.this, resultEntity);
                    	Toast.makeText(context, "成功修改密码",Toast.LENGTH_SHORT).show();

                        finish();
                    }
                }
            };
            task.execute();
        }
	}
	/**
	 * Hides the soft keyboard for the window token of each of the four fields; mContext is used
	 * only to look up the input method service.
	 */
	public void closeBoard(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwd_setting_edit_account.getWindowToken(),0);
		imm.hideSoftInputFromWindow(pwd_setting_edit_new_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwd_setting_edit_new_password_confirm.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwd_setting_edit_old_password.getWindowToken(),0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends page tracking under the same key that onResume starts with, so the two calls pair
		// up.
		UmengUtil.getInstance().onPageEnd("changgePass");
		UmengUtil.getInstance().onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("changgePass");
		UmengUtil.getInstance().onResume(this);
	}
}
