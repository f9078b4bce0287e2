/*
 * Checks the VIP placeholder that grandma01 gets on the third home tab, the VIP application form
 * with its city picker and field checks, and the picker's sectioned list. It also checks partner
 * app tiles that open an installed app or a web description, AppUtil.toApp's error toasts, and
 * WebViewActivity's URL filling, link handling, refresh menu and cache-clearing broadcast. One
 * server serves every test of the class, started in @BeforeClass and stopped in @AfterClass. Data
 * a test writes, such as a stored application, therefore stays for later tests, and assertions
 * read the last stored entry. Menus are built into RoboMenus, tiles are tapped through their list
 * adapters, and background work is given time with StandIn.settle.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralanor.app.APPWelActivity;
import com.bralanor.app.AppUtil;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.vip.HomeCylavoNotVipFragment;
import com.cylavo.dto.v2.HomeResponseData;
import com.google.gson.JsonObject;
import com.velriro.city.City;
import com.velriro.city.CityActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The VIP placeholder and application with the city picker, partner app tiles, web pages. */
@RunWith(RobolectricTestRunner.class)
public class VipAndWebTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Lets home load its boards; returns the fragment of its tab n. */
	private static Fragment tab(HomeActivity home, int n) throws Exception {
		// Settles first so the pager has made its fragments and the boards have loaded. The tag is
		// the one FragmentPagerAdapter gives the fragment at position n.
		StandIn.settle();
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + n);
	}

	/** An item of the options menu the screen (and its fragments) makes, as the action bar would. */
	private static RoboMenuItem menuItem(Activity activity, int id) {
		// onCreatePanelMenu for the options panel lets the activity and its fragments add their
		// items to the RoboMenu. findItem gives null when no item has the id, and the cast keeps
		// that null.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the board tile with this id; returns the screen it opened. */
	private static Intent tapTile(HomeActivity home, ListView list, String tileId) {
		// Clicks only the first matching tile and returns the intent it started. Null means no
		// tile has this id, or the tap started nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return shadowOf(home).getNextStartedActivity();
			}
		}
		return null;
	}

	/** Picks the city with this name in the city picker; returns the picker's result. */
	private static Intent pickCity(Intent picker, String name) throws Exception {
		// The picker is built from the intent the form started, so its result can be handed back
		// to the form through receiveResult.
		CityActivity cities = start(CityActivity.class, picker);
		StandIn.settle();
		ListView list = (ListView) cities.findViewById(com.velriro.city.R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((City) list.getItemAtPosition(i)).name)) {
				// A null view is passed, so the test relies on the picker's listener using the
				// position. Every row with the name is clicked.
				list.performItemClick(null, i, i);
			}
		}
		// Picking a city must finish the picker, and its result intent is what the form receives
		// next.
		assertTrue(cities.isFinishing());
		return shadowOf(cities).getResultIntent();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aSchoolWithoutVipAppliesThroughThePlaceholder() throws Exception {
		// grandma01's third tab is expected to be the not-VIP placeholder fragment.
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("grandma01", "123456"));
		Fragment placeholder = tab(home, 2);
		assertTrue(placeholder instanceof HomeCylavoNotVipFragment);
		placeholder.getView().findViewById(R.id.click_hint1).performClick();
		// The hint dialog is taken as the latest dialog shown. Its vip_sq button starts the
		// application screen from home.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(text(hint.findViewById(R.id.content)).contains("还没有开通童桥服务"));
		hint.findViewById(R.id.vip_sq).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("fragmentvipapply", next.getStringExtra("type"));

		NewContainerActivity apply = start(NewContainerActivity.class, next);
		apply.findViewById(R.id.city_liner).performClick();
		Intent picker = shadowOf(apply).getNextStartedActivity();
		// receiveResult delivers RESULT_OK and the picker's result intent to the form, as if the
		// picker had returned.
		shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, pickCity(picker, "北京"));
		assertEquals("北京", text(apply.findViewById(R.id.city_text)));
		type(apply, R.id.shool_name, "阳光幼儿园");
		type(apply, R.id.leader_name, "张园长");
		type(apply, R.id.lianxi_method, "010-12345678");
		// toastAfter taps the feedback menu item and waits for a toast. A successful submit also
		// finishes the form.
		assertEquals("提交申请成功", toastAfter(apply, R.id.action_feedback));
		assertTrue(apply.isFinishing());
		// The form records the submission as 2 under vipcoomit. The default of 1 in this read
		// would show if nothing had been written.
		assertEquals(2, apply.getSharedPreferences("vipcoomit", 0).getInt("vipcoomit", 1));
		// The server lives for the whole class, so the last stored application is checked, not a
		// fixed index.
		List<JsonObject> stored = StandIn.server.getStore().vipApplications();
		JsonObject sent = stored.get(stored.size() - 1);
		assertEquals("北京", sent.get("city").getAsString());
		assertEquals("阳光幼儿园", sent.get("schoolname").getAsString());
		assertEquals("张园长", sent.get("leadername").getAsString());
		assertEquals("010-12345678", sent.get("leaderphone").getAsString());
		// userId must be grandma01's id on the server.
		assertEquals("403", sent.get("userId").getAsString());
	}

	@Test
	public void theApplicationChecksItsFieldsAndTheHintFollowsItsState() throws Exception {
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("grandma01", "123456"));
		// her phone is not bound yet: the home opens the nickname and phone step first
		assertEquals("setnick", StandIn.nextStarted(home).getStringExtra("key"));
		View placeholder = tab(home, 2).getView();
		// The form is built directly with the extras the placeholder would send, skipping the
		// dialog.
		NewContainerActivity apply = start(NewContainerActivity.class, new Intent(home, NewContainerActivity.class)
				.putExtra("type", "fragmentvipapply").putExtra("title", "申请vip"));
		// With every field empty, the city check fails first. Each later toast names the next
		// missing field once the earlier one is filled, and the form stays open throughout.
		assertEquals("请选择所在城市", toastAfter(apply, R.id.action_feedback));
		apply.findViewById(R.id.city_liner).performClick();
		Intent picker = shadowOf(apply).getNextStartedActivity();
		shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, pickCity(picker, "上海"));
		assertEquals("请填写宝宝所在幼儿园", toastAfter(apply, R.id.action_feedback));
		type(apply, R.id.shool_name, "蓝天幼儿园");
		assertEquals("请填写园长名字", toastAfter(apply, R.id.action_feedback));
		assertFalse(apply.isFinishing());

		// Writing 2 makes the placeholder treat the application as already sent. commit writes
		// synchronously, so the value is there before the click reads it.
		home.getSharedPreferences("vipcoomit", 0).edit().putInt("vipcoomit", 2).commit();
		placeholder.findViewById(R.id.click_hint2).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(text(hint.findViewById(R.id.content)).contains("申请已经提交"));
		assertEquals("不再提示", text(hint.findViewById(R.id.vip_qx)));
		hint.findViewById(R.id.vip_sq).performClick();
		// With an application pending, the hint's vip_sq button starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		placeholder.findViewById(R.id.click_hint1).performClick();
		// Pressing vip_qx once is expected to make the next tap on click_hint1 show a toast
		// instead of a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.vip_qx).performClick();
		placeholder.findViewById(R.id.click_hint1).performClick();
		assertEquals("此功能暂时不能用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCityPickerListsCitiesUnderTheirInitials() throws Exception {
		// The picker is opened with no extras, then settled so its list is filled before it is
		// read.
		CityActivity cities = start(CityActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityActivity.class));
		StandIn.settle();
		ListView list = (ListView) cities.findViewById(com.velriro.city.R.id.list_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Position 0 is a section header, a City whose name is the letter itself, disabled in the
		// adapter.
		assertEquals("A", ((City) list.getItemAtPosition(0)).name);
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals("A", text(list.getAdapter().getView(0, null, list)));
		// Walks the list. Each disabled row is a header whose letter must sort after the previous
		// one, and each enabled row's pinyin must start with the current header letter; for
		// example, pinyin beijing falls under B. previous starts empty, so any first header passes
		// the compareTo check.
		String previous = "";
		int sections = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			City city = (City) list.getItemAtPosition(i);
			if (!list.getAdapter().isEnabled(i)) {
				assertTrue(city.name.compareTo(previous) > 0);
				previous = city.name;
				sections++;
			} else {
				assertEquals(previous, city.pinyin.substring(0, 1).toUpperCase());
				assertEquals(city.name, text(list.getAdapter().getView(i, null, list).findViewById(com.velriro.city.R.id.row_title)));
			}
		}
		// More than 10 headers show the list spans many initials.
		assertTrue(sections > 10);
	}

	@Test
	public void aPartnerAppTileOpensTheAppOrItsDescription() throws Exception {
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		ListView board = (ListView) tab(home, 0).getView().findViewById(android.R.id.list);
		// With the watch app not installed, the tile opens a web description page.
		Intent web = tapTile(home, board, "smartDevice");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.smartwatch.example/intro", web.getStringExtra("weburl"));

		PackageInfo watch = new PackageInfo();
		watch.packageName = "com.example.smartwatch";
		// installPackage on the shadow package manager makes the package look installed, so the
		// same tile now opens APPWelActivity instead.
		shadowOf(home.getPackageManager()).installPackage(watch);
		Intent welcome = tapTile(home, board, "smartDevice");
		assertEquals(APPWelActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("http://media.example/board/watch.png", welcome.getStringExtra("icon"));
		APPWelActivity opening = start(APPWelActivity.class, welcome);
		// The main looper is idled in virtual time. Nothing has started after one second and the
		// app has started after two, so the welcome delay lies between one and two seconds.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(opening).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent app = shadowOf(opening).getNextStartedActivity();
		// The launched component names the package and main activity class taken from the tile's
		// data.
		assertEquals("com.example.smartwatch", app.getComponent().getPackageName());
		assertEquals("com.example.smartwatch.MainActivity", app.getComponent().getClassName());
		assertTrue(opening.isFinishing());
	}

	@Test
	public void aPartnerAppTileFallsBackToTheDownloadOrSaysWhatIsWrong() throws Exception {
		Activity screen = Robolectric.setupActivity(Activity.class);
		// The argument is URL-encoded query text. %40 decodes to @, which separates the package
		// from the activity class, and %3A%2F%2F decodes to ://. With the package not installed,
		// toApp opens the download URL with ACTION_VIEW.
		AppUtil.toApp(screen, "app_package=com.example.pad%40com.example.pad.Main&app_download_url=http%3A%2F%2Fdownload.example%2Fpad.apk");
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.example/pad.apk", download.getDataString());
		// Each malformed argument gives its own toast and starts nothing, as the null check after
		// these three calls confirms.
		AppUtil.toApp(screen, "");
		assertEquals("后台参数为空，请联系客户", ShadowToast.getTextOfLatestToast());
		AppUtil.toApp(screen, "app_package=com.example.pad&app_icon_url=");
		assertEquals("解析后应用参数为空，请联系客户", ShadowToast.getTextOfLatestToast());
		AppUtil.toApp(screen, "app_package=com.example.pad%40com.example.pad.Main&app_icon_url=");
		assertEquals("程序参数错误，请联系客户", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// APPWelActivity without extras is expected to toast and finish at once.
		APPWelActivity opening = start(APPWelActivity.class, new Intent(screen, APPWelActivity.class));
		assertEquals("应用信息错误", ShadowToast.getTextOfLatestToast());
		assertTrue(opening.isFinishing());
	}

	@Test
	public void aWebTileOpensItsPageWithTheUsersValuesAndRefreshes() throws Exception {
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		ListView board = (ListView) tab(home, 0).getView().findViewById(android.R.id.list);
		WebViewActivity page = start(WebViewActivity.class, tapTile(home, board, "schoolSite"));
		WebView web = (WebView) page.findViewById(R.id.content_webview);
		// The page URL must carry sid and the signed-in user's token, read from EyeApplication
		// after the sign-in.
		String token = EyeApplication.getInstance().getAccessToken();
		assertEquals("http://www.kindergarten-site.example/intro?sid=100&token=" + token, shadowOf(web).getLastLoadedUrl());
		assertEquals("园所介绍", page.getSupportActionBar().getTitle().toString());

		RoboMenuItem more = menuItem(page, R.id.home_action);
		assertEquals("更多", more.getTitle().toString());
		more.click();
		// The popup is found as the application's latest PopupWindow. Child 1 of pop_layout is the
		// refresh entry.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.pop_layout);
		assertEquals("刷新", text(items.getChildAt(1)));
		// Refreshing must clear the WebView cache, reload exactly once and dismiss the popup.
		items.getChildAt(1).performClick();
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertFalse(popup.isShowing());
	}

	@Test
	public void aWebPageNeedsASignInForItsValuesAndHandlesItsLinks() throws Exception {
		// The URL holds placeholders in braces, {token} or {cid}, that the page fills from the
		// signed-in user before loading.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("weburl", "http://www.parent-class.example/list?token={token}");
		// Built before the sign-in below, the page is expected to toast that the token is empty
		// and load no URL.
		ActivityController<WebViewActivity> signedOut = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		assertEquals("获取token 为空，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) signedOut.get().findViewById(R.id.content_webview)).getLastLoadedUrl());
		// The first page is taken through pause, stop and destroy before the second one is built.
		signedOut.pause().stop().destroy();

		StandIn.signIn("parent01", "123456");
		WebViewActivity page = start(WebViewActivity.class, intent.putExtra("weburl", "http://www.parent-class.example/list?cid={cid}"));
		WebView web = (WebView) page.findViewById(R.id.content_webview);
		// {cid} becomes 201, parent01's class.
		assertEquals("http://www.parent-class.example/list?cid=201", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The WebViewClient must handle tel: links itself: it returns true and starts ACTION_CALL.
		// Other http links load in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:010-12345678"));
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-12345678", call.getDataString());
		client.shouldOverrideUrlLoading(web, "http://www.parent-class.example/lesson/2");
		assertEquals("http://www.parent-class.example/lesson/2", shadowOf(web).getLastLoadedUrl());
		// A download from the page is passed on as an intent whose data is the download URL.
		shadowOf(web).getDownloadListener().onDownloadStart("http://download.example/book.pdf", "", "", "application/pdf", 10);
		assertEquals("http://download.example/book.pdf", shadowOf(page).getNextStartedActivity().getDataString());
		page.findViewById(R.id.web_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aVipPageOffersTheApplicationAndAnOpenPageClearsItsCacheOnRequest() throws Exception {
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("grandma01", "123456"));
		// regist_vip on the placeholder opens the VIP page in WebViewActivity, with the user's
		// token in its URL.
		tab(home, 2).getView().findViewById(R.id.regist_vip).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity page = controller.get();
		WebView web = (WebView) page.findViewById(R.id.content_webview);
		String token = EyeApplication.getInstance().getAccessToken();
		assertEquals("http://mall.example/mobile/vipservice?token=" + token, shadowOf(web).getLastLoadedUrl());
		// On this page, home_action is the VIP application item and starts the form.
		RoboMenuItem vip = menuItem(page, R.id.home_action);
		assertEquals("VIP申请", vip.getTitle().toString());
		vip.click();
		assertEquals("fragmentvipapply", shadowOf(page).getNextStartedActivity().getStringExtra("type"));

		// While the page is alive, a local CLEAR_CACHE broadcast clears the WebView cache and
		// shows a toast.
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(page);
		broadcasts.sendBroadcast(new Intent("com.bralanor.home.action.CLEAR_CACHE"));
		StandIn.settle();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).wasClearCacheCalled());
		// The toast count is taken before destroy. A second broadcast after destroy must add no
		// toast, so the page no longer reacts once it is gone.
		int shown = ShadowToast.shownToastCount();
		controller.pause().stop().destroy();
		broadcasts.sendBroadcast(new Intent("com.bralanor.home.action.CLEAR_CACHE"));
		StandIn.settle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps this menu item and waits for the toast it leads to. */
	private static String toastAfter(Activity activity, int menuId) throws InterruptedException {
		// Counts toasts before the click, then settles up to 20 times, about a second each, until
		// the count changes. If no toast comes, the text of the older latest toast is returned.
		int shown = ShadowToast.shownToastCount();
		menuItem(activity, menuId).click();
		for (int i = 0; i < 20 && ShadowToast.shownToastCount() == shown; i++) {
			StandIn.settle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
