/*
 * Startup screen that records device details in the application and then routes to the guide, home
 * or login screen. onCreate loads the saved access token and stores the OS version, Android ID and
 * screen size. onStart launches startApp once; its background thread waits 500 ms and then,
 * through nextStep, posts ID_DIALOG_UPDATE. The handler answers that by running UpdateService's
 * update check. On ID_ALL_COMPLETED it picks the next activity and finishes this one.
 */
package com.bralanor.home.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mqtt.home.service.UpdateService;
import com.bralanor.utils.DataUpdataUtil;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.cylavo.PropertiesConfig;

public class WelcomeActivity extends RoboSherlockActivity {

	private EyeApplication mApplication;
	private UpdateService mUpdateService;
	@Inject
	ApiWebServiceClientImpl webServiceClient;
	private final int ID_ALL_COMPLETED = 5;
	private final int ID_DIALOG_NETWORK_ERROR = 9;
	private final int ID_DIALOG_UPDATE = 10;
	private boolean isSecondCall;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = this.getWindowManager();
		Display mDisplay = mWindowManager.getDefaultDisplay();
		mDisplay.getMetrics(mDisplayMetrics);
		mApplication = (EyeApplication) this.getApplication();
		// Called here, before any message reaches the handler that reads the token state.
		mApplication.mAccessTokenManager.initAccessToken();
		//获得android版本号
		String OsVer = Build.VERSION.RELEASE;
		//获得Android_id唯一识别码
		String OsDie_id = Settings.Secure.getString(getContentResolver(),  
				Settings.Secure.ANDROID_ID) ;
		
		// Width and height are in pixels and passed as decimal strings, so 1080 becomes "1080".
		String Width = Integer.valueOf(mDisplayMetrics.widthPixels).toString();
		String Height = Integer.valueOf(mDisplayMetrics.heightPixels).toString();
		mApplication.setOsEnv(OsVer, OsDie_id, Width, Height);
		PropertiesConfig.init(getApplicationContext());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 ends the whole process, not just this activity.
			case -1:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case ID_ALL_COMPLETED:
				// The first launch goes to the guide. Later launches go home only with a stored,
				// unexpired token, and otherwise to login. setFirst then records that the first
				// launch has happened.
				if (DataUpdataUtil.isFirst(WelcomeActivity.this)) {
					Intent intent = new Intent(WelcomeActivity.this, WelcomSplashActivity.class);
					WelcomeActivity.this.startActivity(intent);
				} else {
					if (mApplication.mAccessTokenManager.isAccessTokenExist()
							&& !mApplication.mAccessTokenManager.isExpireAccessToken()) {
						Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
						WelcomeActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						WelcomeActivity.this.startActivity(intent);
					}
				}
				DataUpdataUtil.setFirst(WelcomeActivity.this);
				WelcomeActivity.this.finish();
				break;
			case ID_DIALOG_UPDATE:
				// This handler is handed to UpdateService together with the injected web client.
				mUpdateService = new UpdateService(WelcomeActivity.this, handler, webServiceClient);
				mUpdateService.updateInfo();
				break;
			default:
				break;
			}
		}
	};

	private void nextStep(int what) {
		switch (what) {
		// startApp passes -1, which takes the default branch and posts ID_DIALOG_UPDATE. Passing
		// ID_DIALOG_UPDATE posts ID_ALL_COMPLETED instead.
		case ID_DIALOG_UPDATE:
			handler.sendEmptyMessage(ID_ALL_COMPLETED);
			break;
		default:
			handler.sendEmptyMessage(ID_DIALOG_UPDATE);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// isSecondCall stops later returns to this activity from starting the sequence again.
		if (!isSecondCall)
			startApp();
	}

	private void startApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				// This message has what 0, which the handler's default branch ignores.
				handler.sendMessage(handler.obtainMessage());
				nextStep(-1);
			}
		}).start();
		isSecondCall = true;
	}
}
