/*
 * Robolectric tests for work that spans screens or runs off them: the cached home board, both
 * content providers, crash dumps and error logs, device registration, the account authenticator,
 * and data that one screen changes and another shows. A server started once by StandIn is shared,
 * so tests read its DeviceApi.Data lists against counts taken at the start. The phone's network is
 * switched through the shadow ConnectivityManager so that home() reads from cache. The start
 * helper settles after each launch so server work begun during creation is done before the
 * asserts.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.CrashHandler;
import com.bralanor.common.DeviceInfomation;
import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.UserActivity;
import com.bralanor.home.activity.WelcomeActivity;
import com.bralanor.provider.ConversationProvider;
import com.bralanor.provider.MyContentProvider;
import com.bralanor.utils.DataUpdataUtil;
import com.cylavo.dto.v2.HomeResponseData;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import server.DeviceApi;

/** Board cache, providers, prefs, crash and error logs, devices, broadcasts, accounts. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@After
	public void parentApp() {
		// aNewPostReloadsTheTimelinesAlreadyOpen sets app.family to false, and clearing it after
		// every test puts the next one back on the parent flavour.
		System.clearProperty("app.family");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static DeviceApi.Data server() {
		// The part of the server's store that holds the dumps, logs and devices lists the tests
		// count and inspect.
		return StandIn.server.getStore().part(DeviceApi.Data.class);
	}

	/** The phone's network: Wi-Fi, mobile data, or none (null). */
	private static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
		// null leaves no active network, and any other type becomes a connected, available
		// NetworkInfo with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	private static HomeActivity home() throws Exception {
		// Opens home with no sign-in extras, as a relaunch does; tests use it with the network off
		// to see the cached board.
		return start(HomeActivity.class, new Intent(app(), HomeActivity.class));
	}

	private static ListView board(HomeActivity home, int tab) {
		return (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(android.R.id.list);
	}

	/** The position of the tile on the board, or -1. */
	private static int tile(ListView board, String id) {
		// Walks every position, header rows included, since getItemAtPosition counts them too;
		// rows that are not HomeResponseData are passed over.
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object item = board.getItemAtPosition(i);
			if (item instanceof HomeResponseData && id.equals(((HomeResponseData) item).getId())) {
				return i;
			}
		}
		return -1;
	}

	private static View header(HomeActivity home) {
		// Builds a fresh view for position 1 of board 0, the row that holds communicate_count, so
		// each call shows the adapter's current data.
		return board(home, 0).getAdapter().getView(1, null, board(home, 0));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static RoboMenuItem menuItem(Activity activity, int id) {
		// Builds the options menu by calling onCreatePanelMenu on a RoboMenu, so an item can be
		// clicked without a real action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	/** An exception the app does not catch, on one of its threads; returns what the system's handler got. */
	private static Throwable crash(final RuntimeException e) throws Exception {
		// The handler in place before the test; it is restored in finally so later tests keep it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] system = new Throwable[1];
		// Installed before CrashHandler.init so it is the default handler CrashHandler is set
		// over; whatever reaches it is returned to the test.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				system[0] = ex;
			}
		});
		try {
			CrashHandler.getInstance().init(app()); // as EyeApplication does, over the system's handler
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					throw e;
				}
			});
			thread.start();
			// join returns only after the dying thread has run the uncaught-exception handlers, so
			// system[0] is set before crash returns.
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return system[0];
	}

	@Test
	public void crashUploadsItsLogAndOnWifiAnErrorReport() throws Exception {
		// Creates external storage, where the file named in dump.fileName is looked for below.
		Environment.getExternalStorageDirectory().mkdirs();
		// This ANDROID_ID is what dump.device must report as device_id.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		start(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class));
		StandIn.signIn("parent01", "123456");
		// The counts are taken first because the shared server may already hold entries from other
		// tests.
		int dumps = server().dumps.size();
		int logs = server().logs.size();
		// On mobile data, only the dump is expected to upload.
		network(ConnectivityManager.TYPE_MOBILE);
		crash(new NullPointerException());
		assertEquals(dumps + 1, server().dumps.size());
		assertEquals("error reports wait for Wi-Fi", logs, server().logs.size());

		network(ConnectivityManager.TYPE_WIFI);
		IllegalStateException e = new IllegalStateException("点得太快了");
		assertSame("the system still ends the app", e, crash(e));
		// Index dumps + 1 is this test's second dump, the Wi-Fi one: with 3 dumps at the start,
		// the mobile crash is at 3 and this one at 4.
		DeviceApi.Dump dump = server().dumps.get(dumps + 1);
		assertTrue(dump.content.startsWith("点得太快了") && dump.content.contains("BackgroundTest"));
		assertTrue(dump.device.contains("device_id:'a1b2c3d4'") && dump.device.contains("hardware:'android'"));
		assertFalse("kept by the server, so deleted", new File(Environment.getExternalStorageDirectory(), dump.fileName).exists());
		// The error log arrives separately, so this waits up to 40 × 50 ms, which is 2 seconds,
		// for it.
		for (int i = 0; i < 40 && server().logs.size() == logs; i++) {
			Thread.sleep(50);
		}
		JsonObject log = server().logs.get(logs);
		assertEquals("IllegalStateException", log.get("exceptionName").getAsString());
		assertEquals("eye-home", log.get("appName").getAsString());
		assertTrue(log.get("stackMessage").getAsString().contains("BackgroundTest"));
	}

	/** The user's registration of the phone at the server, or null. */
	private static DeviceApi.Device device(int userId, String deviceId) {
		// A linear scan that must match both userId and deviceId; the first match wins.
		for (DeviceApi.Device device : server().devices) {
			if (device.userId == userId && device.deviceId.equals(deviceId)) {
				return device;
			}
		}
		return null;
	}

	@Test
	public void homeRegistersTheDeviceAndLogOutUnregistersIt() throws Exception {
		// f00d is the ANDROID_ID that both the registration and the mother01 login record must
		// carry.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "f00d");
		DataUpdataUtil.setFirst(app());
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class));
		assertEquals(LoginActivity.class.getName(), StandIn.nextStarted(welcome).getComponent().getClassName());
		start(HomeActivity.class, StandIn.signIn("mother01", "123456"));
		// 402 is the userId this test expects the server to record for mother01's phone.
		DeviceApi.Device mine = device(402, "f00d");
		assertEquals(DeviceInfomation.id(app()), mine.token);
		assertTrue(StandIn.server.getStore().findLogin("mother01").device.contains("f00d"));
		int devices = server().devices.size();
		home(); // the next start refreshes the same device
		// The count is unchanged because a second start updates the registration instead of adding
		// one.
		assertEquals(devices, server().devices.size());

		NewContainerActivity settings = start(NewContainerActivity.class, new Intent(app(), NewContainerActivity.class)
				.putExtra("type", "settings").putExtra("title", "设置"));
		settings.findViewById(R.id.setting_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		// Confirming log-out and settling removes the registration from the server.
		assertNull(device(402, "f00d"));
	}

	@Test
	public void addAccountOpensSignIn() throws Exception {
		// The bind intent is limited to this app's package, and resolveService with GET_META_DATA
		// finds the service's authenticator XML.
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app().getPackageName());
		PackageManager pm = app().getPackageManager();
		XmlResourceParser xml = pm.resolveService(bind, PackageManager.GET_META_DATA).serviceInfo.loadXmlMetaData(pm,
				AccountManager.AUTHENTICATOR_META_DATA_NAME);
		// Skips the XML prolog up to the first start tag, whose accountType attribute is then
		// checked.
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		assertEquals("com.bralanor", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

		shadowOf(app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// The IBinder from onBind is wrapped as an IAccountAuthenticator, the interface
		// AccountManager itself would call.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
				.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
		final Bundle[] result = new Bundle[1];
		// Only onResult is recorded; the test reads result[0] right after, so it expects the
		// answer before addAccount returns.
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle value) {
				result[0] = value;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int code, String message) {
			}
		}, "com.bralanor", "com.bralanor", null, new Bundle());
		// The answer is an intent under KEY_INTENT, not an account, and it points at
		// LoginActivity.
		Intent login = result[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity screen = start(LoginActivity.class, login);
		((EditText) screen.findViewById(R.id.welcome_username)).setText("grandma01");
		((EditText) screen.findViewById(R.id.welcome_password)).setText("123456");
		screen.findViewById(R.id.login_next_button).performClick();
		Intent next = StandIn.nextStarted(screen);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// A sign-in reached this way passes accountType on to HomeActivity.
		assertEquals("com.bralanor", next.getStringExtra("accountType"));
	}

	@Test
	public void offlineHomeShowsTheCachedBoardWhichTheNextSignInClears() throws Exception {
		// parent01's board holds a recipe tile that the offline home must show from cache; after
		// mother01 signs in, the offline home must not show it.
		start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		network(null);
		assertTrue(tile(board(home(), 0), "recipe") >= 0);
		// The network comes back first because signIn goes to the server.
		network(ConnectivityManager.TYPE_WIFI);
		StandIn.signIn("mother01", "123456");
		network(null);
		assertEquals("not the board of the one before", -1, tile(board(home(), 0), "recipe"));
	}

	@Test
	public void bothProvidersAnswerOnTheirOwnAuthority() throws Exception {
		ContentResolver resolver = app().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("id", 7);
		values.put("infor", "明天见");
		// Inserting id 7 must return a URI on authority com.bralanor.home.p2p, and the row is then
		// read back by id.
		assertEquals("com.bralanor.home.p2p", resolver.insert(MyContentProvider.CONTENT_URI, values).getAuthority());
		Cursor row = resolver.query(MyContentProvider.CONTENT_URI, null, "id=?", new String[] { "7" }, null);
		assertTrue(row.moveToFirst());
		assertEquals("明天见", row.getString(row.getColumnIndexOrThrow("infor")));
		row.close();
		assertNotNull("the board cache's own", resolver.query(ConversationProvider.CONVERSATIONS, null, null, null, null));
	}

	@Test
	public void dailyTaskCountIsKeptUntilTheTasksAreSeen() throws Exception {
		HomeActivity first = start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		// parent01 starts with 4 in the daily task count, and an offline reopen keeps the same 4.
		assertEquals("4", text(header(first), R.id.communicate_count));
		network(null);
		View cached = header(home());
		assertEquals(View.VISIBLE, cached.getVisibility());
		assertEquals("4", text(cached, R.id.communicate_count));

		network(ConnectivityManager.TYPE_WIFI);
		// Opening the tasks from the first home, still alive and online, counts them as seen, and
		// the next offline home hides the row.
		header(first).findViewById(R.id.communicate).performClick();
		StandIn.settle();
		network(null);
		assertEquals(View.GONE, header(home()).getVisibility());
	}

	@Test
	public void aNewPostReloadsTheTimelinesAlreadyOpen() throws Exception {
		System.setProperty("app.family", "false");
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("teacher01", "123456"));
		ListView board = board(home, 1);
		DTimeLineActivity[] timelines = new DTimeLineActivity[2];
		// The position of the classTimeline tile on board 1; clicking it twice opens two
		// timelines.
		int i = tile(board, "classTimeline");
		for (int n = 0; n < 2; n++) {
			board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
			timelines[n] = start(DTimeLineActivity.class, shadowOf(home).getNextStartedActivity());
		}
		// The second timeline's home_action item opens the post editor.
		timelines[1].onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(timelines[1], R.id.home_action));
		FeedActivity feed = start(FeedActivity.class, shadowOf(timelines[1]).getNextStartedActivity());
		((EditText) feed.findViewById(R.id.input_text)).setText("明天春游");
		menuItem(feed, R.id.action_save).click();
		StandIn.settle();
		StandIn.settle();
		// The first timeline, not the one the post came from, must list the new text.
		ListView first = (ListView) timelines[0].findViewById(R.id.favorite_lv);
		boolean shown = false;
		for (i = 0; i < first.getAdapter().getCount(); i++) {
			View row = first.getAdapter().getView(i, null, first);
			// Rows without fav_text are skipped.
			shown |= row.findViewById(R.id.fav_text) != null && "明天春游".equals(text(row, R.id.fav_text));
		}
		assertTrue(shown);
	}

	@Test
	public void familyShowsTheParentsNewNameOnceSaved() throws Exception {
		start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		NewContainerActivity family = start(NewContainerActivity.class, new Intent(app(), NewContainerActivity.class)
				.putExtra("type", "family").putExtra("title", "家庭").putExtra("key", ""));
		ListView list = (ListView) family.findViewById(R.id.medicine_list);
		// Row 1's father image opens that parent's profile.
		list.getAdapter().getView(1, null, list).findViewById(R.id.father_header_image).performClick();
		NewContainerActivity profile = start(NewContainerActivity.class, shadowOf(family).getNextStartedActivity());
		profile.findViewById(R.id.full_name_liner).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
		UserActivity editor = start(UserActivity.class, edit.intent);
		((EditText) editor.findViewById(R.id.updata_user_editText)).setText("王建军");
		menuItem(editor, R.id.action_feedback).click();
		// Robolectric does not route results between activities built one by one, so the editor's
		// result code and intent are passed back to the profile by hand.
		shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Saving on the profile sends the name to the server; after two settles, row 1 of the
		// family list must show 爸爸(王建军).
		menuItem(profile, R.id.action_feedback).click();
		StandIn.settle();
		StandIn.settle();
		assertEquals("爸爸(王建军)", text(list.getAdapter().getView(1, null, list), R.id.father_name));
	}
}
