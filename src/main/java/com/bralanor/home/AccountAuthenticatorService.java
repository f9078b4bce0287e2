package com.bralanor.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LoginAccountAuthenticator;

/**
 * The bound service through which the system reaches the app's account authenticator (account type "com.bralanor",
 * res/xml/authenticator.xml): "add account" opens LoginActivity.
 */
public class AccountAuthenticatorService extends Service {

	private LoginAccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new LoginAccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
