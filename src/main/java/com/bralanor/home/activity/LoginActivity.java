/*
 * Runs the sign-in screen: it collects an account name and password, checks them locally, and runs
 * the login request on a background task through the injected web service client. A progress
 * dialog stays open during the request, and cancelling it cancels the task. On success the
 * response data, access token and password are stored on the application object and in
 * preferences. onAuthenticationResult then either opens HomeActivity or returns a RESULT_OK intent
 * to the caller. The inner TextWatcher swaps each field's left icon between empty and filled
 * states and keeps the login button's enabled state in step with the fields.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.HXUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.ui.TextWatcherAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockAccountAuthenticatorActivity;
import com.google.inject.Inject;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.LoginResponseData;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ActivityManager;
import com.cylavo.pay.util.ToastViewUtil;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

/**
 * The Activity to login.
 */
public class LoginActivity extends RoboSherlockAccountAuthenticatorActivity {
	private static final String TAG = "LoginActivity";
	/**
	 * The Intent flag to confirm credentials.
	 */
	private static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
	/**
	 * The Intent extra to store username.
	 */
	private static final String PARAM_USERNAME = "username";
	/**
	 * The UserWebService.
	 */
	@Inject
	private ApiWebServiceClientImpl webServiceClient;

	/**
	 * The Intent extra to store the auth token type.
	 */
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	/**
	 * 60 * 60 * 8 evaluates to 28800 as a long, which is eight hours if the unit is seconds.
	 */
	private static final long SYNC_PERIOD = 60 * 60 * 8L;
	
	/**
	 * Was the original caller asking for an entirely new account?
	 */
	protected boolean requestNewAccount = false;
	/**
	 * If set we are just checking that the user knows their credentials, this
	 * doesn't cause the user's password or authToken to be changed on the
	 * device.
	 */
	private Boolean confirmCredentials = false;
	/**
	 * Keep track of the login task so can cancel it if requested.
	 */
	private RoboAsyncTask<LoginResponse> authenticationTask;
	/**
	 * User-entered identifier.
	 */
	private String username;
	/**
	 * Authentication token type.
	 */
	private String authTokenType;
	/**
	 * Authentication token.
	 */
	private String authToken;
	/**
	 * User-entered password.
	 */
	private String password;
	@InjectView(R.id.welcome_username)
	private EditText loginText;
	@InjectView(R.id.welcome_password)
	private EditText passwordText;
	@InjectView(R.id.login_next_button)
	private Button loginItem;
	@InjectView(R.id.btn_regist)
	private Button btn_regist;
	@InjectView(R.id.btn_forgetpwd)
	private Button btn_forgetpwd;
	@InjectView(R.id.btn_agreement)
	private Button btn_agreement;
	@InjectView(R.id.next)
	private Button next;

	/**
	 * Icon pairs for the empty and non-empty states; each pair is handed to the TextWatcher of its
	 * field.
	 */
	Drawable drawableUser;
	Drawable UserClick;
	Drawable psw;
	Drawable pswClick;
	private EyeApplication appliation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bounds are set by hand because setCompoundDrawables draws a drawable only within the
		// bounds it already has.
		drawableUser = this.getResources().getDrawable(R.drawable.user);
		drawableUser.setBounds(0, 0, drawableUser.getMinimumWidth(),
				drawableUser.getMinimumHeight());
		UserClick = this.getResources().getDrawable(R.drawable.user_click);
		UserClick.setBounds(0, 0, UserClick.getMinimumWidth(),
				UserClick.getMinimumHeight());
		psw = this.getResources().getDrawable(R.drawable.pwd);
		psw.setBounds(0, 0, psw.getMinimumWidth(), psw.getMinimumHeight());
		pswClick = this.getResources().getDrawable(R.drawable.pwd_click);
		pswClick.setBounds(0, 0, pswClick.getMinimumWidth(),
				pswClick.getMinimumHeight());
		ActivityManager.create().add(this);
		// The @InjectView fields are filled in when the content view is set, so loginText and the
		// buttons can be used only after this call.
		setContentView(R.layout.nux_welcome_login_activity);
		HXUtil.onInit(this);
		Intent intent = getIntent();
		username = intent.getStringExtra(PARAM_USERNAME);
		authTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		// With no username extra the caller is treated as asking for a new account; this flag only
		// picks the failure message in onAuthenticationResult.
		requestNewAccount = username == null;
		confirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS,
				false);
		appliation = EyeApplication.getInstance();
		// The watchers are attached before the stored name and password are written in, so the
		// prefilled text at once sets the icons and the button state.
		loginText.addTextChangedListener(new TextWatcher(loginText,
				drawableUser, UserClick));
		loginText.setText(appliation.mAccessTokenManager.getmName());
		passwordText.addTextChangedListener(new TextWatcher(passwordText,
				psw, pswClick));
		passwordText.setText(appliation.mAccessTokenManager.getStorePassword());
		// Only the key-down half of an Enter press is handled, so one press starts one login;
		// nothing happens while either field is empty.
		passwordText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean handled = false;
				if ((keyEvent != null)
						&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (loginEnabled()) {
							handleLogin();
							handled = true;
						}
					}
				}
				return handled;
			}
		});
		passwordText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent keyEvent) {
						// The keyboard's Done action submits under the same rule as Enter: both
						// fields must be non-empty.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (loginEnabled()) {
								handleLogin();
								return true;
							}
						}
						return false;
					}
				});

		// The click handlers call handleLogin without checking loginEnabled, because handleLogin
		// checks the input again itself.
		loginItem.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLogin();
			}
		});
		next.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLogin();
			}
		});
		btn_forgetpwd.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 忘记密码
				forgetPwd();

			}
		});
		btn_regist.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistActivity.actionStart(LoginActivity.this, "FragmentPhone", "regist", "输入手机号", "下一步", null);
			}
		});
		btn_agreement.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 服务条款
				Intent intent = new Intent(LoginActivity.this,
						WebViewActivity.class);
				intent.putExtra("weburl",
						"http://www.agreement-host.example/about/agreement?access_token=");
				intent.putExtra("title", "许可协议");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The enabled state is worked out again on resume, since the field contents may have
		// changed while the activity was away.
		updateEnablement();
		UmengUtil.getInstance().onResume(this);
		UmengUtil.getInstance().onPageStart("Login");
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPause(this);
		UmengUtil.getInstance().onPageEnd("Login");
	}

	/**
	 * Both fields must hold at least one character; length limits are checked only in handleLogin.
	 */
	private boolean loginEnabled() {
		return !TextUtils.isEmpty(loginText.getText())
				&& !TextUtils.isEmpty(passwordText.getText());
	}

	private void updateEnablement() {
		if (loginItem != null) {
			loginItem.setEnabled(loginEnabled());
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// If the original Intent is of type android.intent.action.VIEW, then
		// there is not a
		// category attached to the Intent - we need to add on to allow control
		if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
			}
		}
		super.startActivity(intent);
	}

	/**
	 * Handle login, validating input before attempting login.
	 */
	public void handleLogin() {
		// Network availability is checked first, so no field check or toast about input happens
		// while offline.
		if (!NetworkHelper.isNetworkAvailable(LoginActivity.this, true)) {
			ToastShow.show(LoginActivity.this, "没有网络");
		} else {
			// The text is copied into fields because the background task, onSuccess and
			// finishLogin read username and password later.
			username = loginText.getText().toString();
			password = passwordText.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ToastShow.show(LoginActivity.this, "请填写您的帐号");
			} else if (TextUtils.isEmpty(password)) {
				ToastShow.show(LoginActivity.this, "请填写您的密码");
			} else if (password.length() < 6 || password.length() > 24) {
				ToastShow.show(LoginActivity.this, "密码错误，不在规定长度之内");
			} else if (username.length() < 1 || username.length() > 24) {
				ToastShow.show(LoginActivity.this, "帐号，不在规定长度之内");
			} else {
				final AlertDialog dialog = LightProgressDialog
						.create(this,
								R.string.sign_in_progress_login);
				dialog.setCancelable(true);
				// Cancelling the dialog with back cancels the running task; authenticationTask is
				// assigned just below, before the dialog can be cancelled.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (authenticationTask != null) {
							authenticationTask.cancel(true);
						}
					}
				});
				dialog.show();
				authenticationTask = new RoboAsyncTask<LoginResponse>(this) {

					@Override
					public LoginResponse call() throws Exception {
						 // The login type sent to the server depends on
						 // PropertiesConfig.isFamily(): "eye.home" when it is true, otherwise
						 // "eye.teacher".
						 String loginType = "eye.home";
						if (!PropertiesConfig.isFamily()) {
							loginType = "eye.teacher";
						}
						LoginResponse response = webServiceClient.login(
								username, password, loginType);
						// A null response and a response whose metadata is not successful both
						// become exceptions, so onException is the single place that reports a
						// failed login to the user.
						if (response == null)
							throw new Exception("登录错误!");
						if (!response.get_metadata().isSucessful()) {
							throw new Exception(response.get_metadata()
									.getMessage());
						}

						return response;

					}

					@Override
					protected void onException(Exception e)
							throws RuntimeException {
						// The dialog is dismissed before the message toast, so the user is not
						// left behind a spinner after a failure.
						dialog.dismiss();
						Log.d(TAG,
								"Exception requesting authenticated user", e);
						ToastUtils.show(LoginActivity.this, e.getMessage());
					}

					@Override
					public void onSuccess(LoginResponse response) {
						// The response data is stored in order: application data, token manager,
						// stored password, then the access token in PrefUtils. Only after that
						// does the activity finish and navigate.
						ToastViewUtil.toastView(LoginActivity.this, response);
						LoginResponseData data = response.getData();
						appliation.initialData = data;
						appliation.mAccessTokenManager.storeAccessToken(data);
						appliation.mAccessTokenManager
								.storePassword(LoginActivity.this.password);
						PrefUtils.setAccessToken(
								appliation.getApplicationContext(),
								data.getAccessToken());
						// A failure while clearing stored conversations is logged and swallowed,
						// so it does not block a login that has already succeeded.
						try {
							appliation.getConversationWriter()
									.cleanConversation();
						} catch (Exception e) {
							Log.e("com.bralanor.home", String.valueOf(e.getMessage()), e);

						}
						dialog.dismiss();
						onAuthenticationResult(true);
					}
				};

				authenticationTask.execute();
			}
		}
	}

	private void forgetPwd() {
		RegistActivity.actionStart(this, "FragmentPhone", "pass", "输入手机号", "下一步", null);
	}

	/**
	 * Called when the credentials have been confirmed.
	 * 
	 * @param result
	 *            the confirmCredentials result.
	 */
	protected void finishConfirmCredentials(boolean result) {
		// In confirm-credentials mode the account name and type are returned to the caller as the
		// result, and HomeActivity is not started.
		final Intent intent = new Intent(this, HomeActivity.class);
		this.authToken = password;
		intent.putExtra("authAccount", username);
		intent.putExtra("accountType", "com.bralanor");
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void finishLogin() {
		closeBoard(this);
		// commit() writes the login flag at once, before HomeActivity starts and this activity
		// finishes.
		SharedPreferences.Editor e = getSharedPreferences("login",
				Context.MODE_PRIVATE).edit();
		e.putBoolean("login", true);
		e.commit();
		final Intent intent = new Intent(this, HomeActivity.class);
		this.authToken = password;
		intent.putExtra("authAccount", username);
		intent.putExtra("accountType", "com.bralanor");
		startActivity(intent);

		finish();

	}

	/**
	 * Called when the authentication process completes.
	 * 
	 * @param result
	 *            the authentication result.
	 */
	public void onAuthenticationResult(boolean result) {
		// confirmCredentials, read from the launching intent, decides between opening the home
		// screen and returning a result.
		if (result) {
			if (!confirmCredentials) {
				finishLogin();
			} else {
				finishConfirmCredentials(true);
			}
		} else {
			if (requestNewAccount) {
				ToastUtils.show(LoginActivity.this,
						R.string.sign_in_dialog_login_fail_message);
			} else {
				ToastUtils.show(LoginActivity.this,
						R.string.sign_in_error_bad_login);
			}
		}
	}

	/**
	 * The keyboard is hidden against both fields' window tokens, so it closes whichever field has
	 * focus.
	 */
	public void closeBoard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
	}

	/**
	 * Each instance is bound to one field and its two icons: the default icon shows while the
	 * field is empty and the click icon once it has text.
	 */
	public class TextWatcher extends TextWatcherAdapter {

		EditText editText;
		Drawable defaut;
		Drawable click;

		TextWatcher(EditText editText, Drawable defaut, Drawable click) {
			this.editText = editText;
			this.defaut = defaut;
			this.click = click;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (TextUtils.isEmpty(editable)) {
				editText.setCompoundDrawables(defaut, null, null, null);
			} else {
				editText.setCompoundDrawables(click, null, null, null);
			}

			// Every edit to either field recomputes the login button's enabled state.
			updateEnablement();
		}
	}

}
