/*
 * Robolectric tests that drive the app's screens end to end. StandIn starts a server once for the
 * class, signIn returns the intent the sign-in leads to, and settle is called after steps that
 * wait on the server, before the result is read. The access token in EyeApplication's
 * mAccessTokenManager is how the tests see a sign-in or log-out take effect. Because the server
 * lives across tests, any change a test makes to its store is undone in a finally block, and so is
 * the app.family system property.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WelcomSplashActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.home.activity.WelcomeActivity;
import com.bralanor.utils.DataUpdataUtil;
import com.cylavo.dto.v2.HomeResponseData;
import com.easemob.chat.EMChatManager;
import com.valvavia.cyvelix.HelpCenterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch routing and the version check, sign-in, log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Started once before all tests in the class and stopped in stopServer, so server data is
	 * shared between tests.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Test
	public void signInOpensHomeWithItsBoards() throws Exception {
		Intent next = StandIn.signIn("parent01", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(EyeApplication.getInstance().mAccessTokenManager.isAccessTokenExist());

		// setup() takes the activity through create, start and resume, so its views exist when
		// they are looked up below.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("宝宝", pager.getAdapter().getPageTitle(1));
		StandIn.settle();
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
		// this tag finds page 0.
		Fragment first = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":0");
		ListView list = (ListView) first.getView().findViewById(android.R.id.list);
		// The list's adapter is a HeaderViewListAdapter because of header or footer rows;
		// unwrapping it makes position 0 the first data item.
		HomeResponseData tile = (HomeResponseData) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
		assertEquals("通知公告", tile.getDisplayName());
	}

	@Test
	public void sideMenuOpensItsScreensForEachFlavour() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("parent01", "123456")).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.home_menu);
		// Each getNextStartedActivity call takes the latest started intent off the shadow's queue,
		// so every click is checked before the next one.
		menu.performItemClick(null, 1, 1);
		assertEquals("family", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
		menu.performItemClick(null, 2, 2);
		assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 3, 3);
		assertEquals("settings", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
		menu.performItemClick(null, 4, 4);
		assertEquals(HelpCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// With app.family set to false, a teacher account sees 班级 as page 1 and menu row 1 opens
		// classlist; the finally keeps the property from reaching later tests.
		System.setProperty("app.family", "false");
		try {
			home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("teacher01", "123456")).setup().get();
			ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
			assertEquals("班级", pager.getAdapter().getPageTitle(1));
			((ListView) home.findViewById(R.id.home_menu)).performItemClick(null, 1, 1);
			assertEquals("classlist", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
		} finally {
			System.clearProperty("app.family");
		}
	}

	@Test
	public void signInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		// The empty account and the 5-character password are refused with a toast and need no
		// settle, while the wrong password has to wait for the server's answer.
		LoginActivity login = StandIn.typeAndLogin("", "123456");
		assertEquals("请填写您的帐号", ShadowToast.getTextOfLatestToast());
		login = StandIn.typeAndLogin("parent01", "12345");
		assertEquals("密码错误，不在规定长度之内", ShadowToast.getTextOfLatestToast());

		login = StandIn.typeAndLogin("parent01", "wrong-password");
		StandIn.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(EyeApplication.getInstance().mAccessTokenManager.isAccessTokenExist());
	}

	@Test
	public void launcherRoutesByTheStoredToken() throws Exception {
		// Before any sign-in the launcher routes to LoginActivity; once signIn has stored
		// mother01's token, the same launcher routes to HomeActivity.
		DataUpdataUtil.setFirst(RuntimeEnvironment.getApplication());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), StandIn.nextStarted(welcome).getComponent().getClassName());

		StandIn.signIn("mother01", "123456");
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), StandIn.nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void aNewerVersionIsOfferedBeforeTheAppGoesOn() throws Exception {
		// A server versionCode of 2 makes WelcomeActivity offer an update; it is reset to 1 in
		// finally because the server outlives the test.
		StandIn.server.getStore().version("eye-home").versionCode = 2;
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			AlertDialog offer = null;
			// The dialog is not there right after setup, so up to 100 settle rounds are spent
			// waiting for it.
			for (int i = 0; i < 100 && offer == null; i++) {
				StandIn.settle();
				offer = ShadowAlertDialog.getLatestAlertDialog();
			}
			assertTrue(shadowOf(offer).getTitle().toString().startsWith("发现新版本"));
			// Declining the update lets the launch go on to WelcomSplashActivity.
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(WelcomSplashActivity.class.getName(), StandIn.nextStarted(welcome).getComponent().getClassName());
		} finally {
			StandIn.server.getStore().version("eye-home").versionCode = 1;
		}
	}

	@Test
	public void logOutFromSettingsReturnsToSignIn() throws Exception {
		DataUpdataUtil.setFirst(RuntimeEnvironment.getApplication());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("parent01", "123456")).setup().get();
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), NewContainerActivity.class)
				.putExtra("type", "settings").putExtra("title", "设置");
		NewContainerActivity screen = Robolectric.buildActivity(NewContainerActivity.class, settings).setup().get();
		screen.findViewById(R.id.setting_exit).performClick();
		// Tapping exit only asks, and the token is still there until the dialog is confirmed.
		assertTrue(EyeApplication.getInstance().mAccessTokenManager.isAccessTokenExist());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), StandIn.nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(home.isFinishing());

		// A fresh launch after log-out lands on sign-in, which shows that the stored token is
		// gone.
		WelcomeActivity relaunch = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), StandIn.nextStarted(relaunch).getComponent().getClassName());
	}

	@Test
	public void signedInElsewhereLogsOut() throws Exception {
		Intent next = StandIn.signIn("parent01", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// The chat manager reports a disconnect with code -1014, and the app answers with the
		// other-device dialog; confirming it clears the token and opens sign-in.
		EMChatManager.getInstance().reportDisconnected(-1014);
		StandIn.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的帐号已在其他设备登录", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), StandIn.nextStarted(home).getComponent().getClassName());
		assertFalse(EyeApplication.getInstance().mAccessTokenManager.isAccessTokenExist());
	}
}
