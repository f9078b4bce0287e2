package com.bralanor.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.WelcomSplashActivity;
import com.bralanor.home.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher under Robolectric (README, "Start the app") and walks the start
 * path, printing each screen: the guide's login button, then the sign-in screen with -Dapp.user / -Dapp.password.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String user = System.getProperty("app.user");
		String password = System.getProperty("app.password");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int step = 0; step < 4 && screen != null; step++) {
			System.out.println("[app] screen: " + screen.getClass().getSimpleName());
			if (screen instanceof WelcomSplashActivity) {
				screen.findViewById(R.id.nux_welcome_login_button).performClick();
			} else if (screen instanceof LoginActivity && user != null) {
				((EditText) screen.findViewById(R.id.welcome_username)).setText(user);
				((EditText) screen.findViewById(R.id.welcome_password)).setText(password);
				screen.findViewById(R.id.login_next_button).performClick();
			}
			Intent next = StandIn.nextStarted(screen);
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
	}
}
