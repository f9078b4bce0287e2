package com.bralanor.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralanor.home.activity.LoginActivity;

import org.robolectric.Robolectric;

import server.StandInServer;

/** The stand-in server for a test class, and the steps tests share: waiting for the next screen, signing in. */
public class StandIn {

	static StandInServer server;

	/** Starts a fresh stand-in on a free port and points the API setting and the JVM proxy at it. */
	static StandInServer start() throws Exception {
		server = StandInServer.start(0);
		String port = String.valueOf(server.getPort());
		System.setProperty("api.url", "http://localhost:" + port + "/");
		System.setProperty("help_address", "localhost:" + port);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
		return server;
	}

	static void stop() {
		server.stop();
	}

	/** Runs the main looper, while background work goes on, until the activity has started another one. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Runs the main looper for a while so that background work can post its results. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Types the account and password into the sign-in screen and presses the login button. */
	static LoginActivity typeAndLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.welcome_username)).setText(user);
		((EditText) login.findViewById(R.id.welcome_password)).setText(password);
		login.findViewById(R.id.login_next_button).performClick();
		return login;
	}

	/** Signs in through the sign-in screen; returns the intent of the screen it opened. */
	static Intent signIn(String user, String password) throws InterruptedException {
		return nextStarted(typeAndLogin(user, password));
	}
}
