/*
 * Drives the first screens under Robolectric without any server. It builds the launcher and loops
 * until the launcher routes to the guide. It then clicks the guide's login button and builds the
 * sign-in screen from the intent that click started.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.WelcomSplashActivity;
import com.bralanor.home.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launcher → first-run guide → sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensTheGuide() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// nextStarted idles the main looper and polls up to 200 times, sleeping 50 ms between
		// polls. That gives the launcher about ten seconds to start its next screen before null
		// comes back.
		Intent next = StandIn.nextStarted(welcome);
		assertNotNull("the launcher routed nowhere", next);
		assertEquals(WelcomSplashActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void guideLoginButtonOpensSignIn() throws Exception {
		WelcomSplashActivity guide = Robolectric.buildActivity(WelcomSplashActivity.class).setup().get();
		guide.findViewById(R.id.nux_welcome_login_button).performClick();
		// No looper is run before this read, so the test expects the click to start the sign-in
		// screen at once.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent gives the sign-in screen the same extras the guide
		// sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.welcome_username));
		assertNotNull((EditText) login.findViewById(R.id.welcome_password));
	}
}
