/*
 * Drives the settings screen end to end under Robolectric against one StandIn server shared by
 * every test in the class. Each test signs in, opens the side menu's settings screen through
 * settings(), and then follows one row to check what it starts or changes. The helpers open(),
 * tap() and tapMenu() each call StandIn.settle() or read the next started intent, so assertions
 * only see work the screens have finished. Server state such as passwords and the published
 * version persists between tests, so the tests pick separate accounts or restore what they change.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.AccountChangePasswordActivity;
import com.bralanor.home.activity.CheckAppVersionActivity;
import com.bralanor.home.activity.FeedbackActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.SettingsActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.view.FeedImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import server.Store;

/** The settings hub, reminders, password, version, picture size, cache and the kid's QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The server is started once per class, not per test, which is why anything a test changes on
	 * it is still there for the tests after it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Signs in and opens the side menu's 设置. */
	private static NewContainerActivity settings(String user, String password) throws Exception {
		// StandIn.signIn hands back the intent that starts HomeActivity for a signed-in user;
		// position and id 3 are passed alike to the menu's item click.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, password)).setup().get();
		((ListView) home.findViewById(R.id.home_menu)).performItemClick(null, 3, 3);
		return open(NewContainerActivity.class, shadowOf(home).getNextStartedActivity());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Checking the target class first makes a wrong row fail with both class names instead of
		// a later lookup failing on the wrong screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Settling after setup lets the screen's loads land before the caller reads its views.
		StandIn.settle();
		return screen;
	}

	/** Taps a row; returns the screen it opened, or null. */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so back-to-back taps each see only their own
		// row's intent, and a row that starts nothing yields null.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void tapMenu(Activity activity, int id) throws Exception {
		// A fresh menu is filled through onCreatePanelMenu so the activity inflates its real
		// options menu, and the item is then clicked as a user would.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(id)).click();
		StandIn.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void settingsRowsLeadToTheirScreens() throws Exception {
		NewContainerActivity settings = settings("parent01", "123456");
		assertEquals("http://io.vendor.example/about.html", tap(settings, R.id.setting_about).getStringExtra("weburl"));
		Intent help = tap(settings, R.id.setting_help);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://io.vendor.example/help.html", help.getStringExtra("weburl"));
		assertEquals(SettingsActivity.class.getName(), tap(settings, R.id.setting_notify).getComponent().getClassName());
		assertEquals("picturesetting", tap(settings, R.id.setting_picture).getStringExtra("type"));
		assertEquals("babyqrcode", tap(settings, R.id.setting_qr_code).getStringExtra("type"));
		assertEquals(FeedbackActivity.class.getName(), tap(settings, R.id.setting_feedback).getComponent().getClassName());
		Intent password = tap(settings, R.id.setting_pass);
		assertEquals(AccountChangePasswordActivity.class.getName(), password.getComponent().getClassName());
		assertEquals("parent01", password.getStringExtra("account"));

		// With the server's version matching the app's, the new-version badge stays hidden and the
		// check row starts no screen but shows a toast.
		assertEquals("V1.0", text(settings, R.id.verion_app));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.verion_new).getVisibility());
		assertNull(tap(settings, R.id.setting_check_vision));
		assertEquals("没有检测到最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remindersComeFromTheServerAndAreKeptPerUser() throws Exception {
		NewContainerActivity settings = settings("parent01", "123456");
		SettingsActivity reminders = open(SettingsActivity.class, tap(settings, R.id.setting_notify));
		assertFalse(checked(reminders, R.id.checkbox_like));
		assertTrue(checked(reminders, R.id.checkbox_other_notice));
		((View) reminders.findViewById(R.id.checkbox_other_notice).getParent()).performClick();
		assertFalse(checked(reminders, R.id.checkbox_other_notice));
		tapMenu(reminders, R.id.action_save);
		assertTrue(reminders.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reminders).getResultCode());
		// The default passed is true, so this only passes if false was actually written under
		// "notice".
		assertFalse(reminders.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("notice", true));

		// another device: nothing kept locally, the server's settings show
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
		reminders = open(SettingsActivity.class, tap(settings, R.id.setting_notify));
		// Both boxes now come back unchecked: the other-notice value saved through the server
		// before the local clear, and the like value as it was before.
		assertFalse(checked(reminders, R.id.checkbox_other_notice));
		assertFalse(checked(reminders, R.id.checkbox_like));

		// A different account shows its own server values, both checked, so the saved change did
		// not leak across users.
		reminders = open(SettingsActivity.class, tap(settings("mother01", "123456"), R.id.setting_notify));
		assertTrue(checked(reminders, R.id.checkbox_other_notice));
		assertTrue(checked(reminders, R.id.checkbox_like));
	}

	@Test
	public void aChangedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
		// The change uses parent02 so parent01's password, which the other tests sign in with,
		// stays as it was on the shared server.
		AccountChangePasswordActivity change = open(AccountChangePasswordActivity.class,
				tap(settings("parent02", "123456"), R.id.setting_pass));
		assertEquals("parent02", text(change, R.id.pwd_setting_edit_account));
		type(change, R.id.pwd_setting_edit_old_password, "123456");
		type(change, R.id.pwd_setting_edit_new_password, "abc654321");
		type(change, R.id.pwd_setting_edit_new_password_confirm, "abc654321");
		tapMenu(change, R.id.action_save);
		assertEquals("成功修改密码", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		// The old password must now fail: the login screen shows the error toast and starts no
		// screen.
		Activity login = StandIn.typeAndLogin("parent02", "123456");
		StandIn.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(), StandIn.signIn("parent02", "abc654321").getComponent().getClassName());
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
		AccountChangePasswordActivity change = open(AccountChangePasswordActivity.class,
				tap(settings("parent01", "123456"), R.id.setting_pass));
		// With every field empty, the first check that fires is the empty-password one.
		tapMenu(change, R.id.action_save);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(change, R.id.pwd_setting_edit_old_password, "123456");
		// "12345" is five characters, one under the six-character minimum, so the length check
		// fires next.
		type(change, R.id.pwd_setting_edit_new_password, "12345");
		type(change, R.id.pwd_setting_edit_new_password_confirm, "12345");
		tapMenu(change, R.id.action_save);
		assertEquals("密码应为6-24位", ShadowToast.getTextOfLatestToast());
		// Confirm is set before new, so the pair becomes "123450" and "654321" and only the
		// mismatch check is left to fail.
		type(change, R.id.pwd_setting_edit_new_password_confirm, "123450");
		type(change, R.id.pwd_setting_edit_new_password, "654321");
		tapMenu(change, R.id.action_save);
		assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
		// Now the fields are filled, long enough and matching, so the only thing wrong is the old
		// password; the save is refused and the screen stays open, leaving parent01's password
		// unchanged.
		type(change, R.id.pwd_setting_edit_old_password, "000000");
		type(change, R.id.pwd_setting_edit_new_password_confirm, "654321");
		tapMenu(change, R.id.action_save);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
	}

	@Test
	public void aNewerVersionShowsItsNotesAndDownload() throws Exception {
		// This edits the store object the shared server answers from, so the finally block puts
		// back code 1 and "1.0" for the other tests, which expect V1.0 and no update.
		Store.Version version = StandIn.server.getStore().version("eye-home");
		version.versionCode = 2;
		version.versionName = "1.1";
		try {
			NewContainerActivity settings = settings("parent01", "123456");
			// Version code 2 on the server is newer than the app's, so the badge shows.
			assertEquals(View.VISIBLE, settings.findViewById(R.id.verion_new).getVisibility());
			CheckAppVersionActivity update = open(CheckAppVersionActivity.class, tap(settings, R.id.setting_check_vision));
			assertEquals("童桥V1.1", text(update, R.id.verion_app_info));
			assertEquals("发布日期 ： 2015-06-01 00:00:00", text(update, R.id.verion_app_data));
			assertEquals(version.versionUpdateNews, text(update, R.id.version_app_text));
			Intent download = tap(update, R.id.version_app_updata);
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(version.versionUpdateUrl, download.getDataString());
		} finally {
			version.versionCode = 1;
			version.versionName = "1.0";
		}
	}

	@Test
	public void theChosenPictureSizeIsWhatPicturesAreCompressedTo() throws Exception {
		NewContainerActivity settings = settings("parent01", "123456");
		NewContainerActivity pictures = open(NewContainerActivity.class, tap(settings, R.id.setting_picture));
		// The default size row is the one marked when no size has been chosen.
		assertEquals(R.drawable.ic_drugs_ok_click, shadowOf(pictures.findViewById(R.id.defalt).getBackground()).getCreatedFromResId());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		// An 800 by 1200 picture makes the scale easy to read off the decoded width.
		ImageIO.write(new BufferedImage(800, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
		FeedImageView composer = new FeedImageView(pictures, (AttributeSet) null);
		// At the default size the decoded width is 200, a quarter of 800.
		assertEquals(200, composer.DecodeFileToBitmap(picture.getPath(), 3).getWidth());

		pictures.findViewById(R.id.small).performClick();
		assertEquals(R.drawable.ic_drugs_ok_click, shadowOf(pictures.findViewById(R.id.small).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ic_drugs_ok, shadowOf(pictures.findViewById(R.id.defalt).getBackground()).getCreatedFromResId());
		Bitmap small = composer.DecodeFileToBitmap(picture.getPath(), 3);
		// After choosing small, 800 by 1200 decodes to 100 by 150, an eighth of each side, so the
		// aspect is kept.
		assertEquals(100, small.getWidth());
		assertEquals(150, small.getHeight());
		// Reopening the size screen shows small still marked, so the choice is stored and not just
		// shown.
		pictures = open(NewContainerActivity.class, tap(settings, R.id.setting_picture));
		assertEquals(R.drawable.ic_drugs_ok_click, shadowOf(pictures.findViewById(R.id.small).getBackground()).getCreatedFromResId());
	}

	@Test
	public void clearCacheEmptiesTheCacheAndTheWebViewData() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File page = new File(app.getCacheDir(), "page.html");
		FileOutputStream out = new FileOutputStream(page);
		// 300 times 1024 is 307200 bytes, about 0.293 of a 1048576-byte megabyte, so the shown
		// size is at least 0.29; other cache files may add more, hence the lower bound.
		out.write(new byte[300 * 1024]);
		out.close();
		// An empty database file stands in for web view data so the clear can be seen removing it.
		app.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
		NewContainerActivity settings = settings("parent01", "123456");
		assertTrue(Float.parseFloat(text(settings, R.id.cacheSize_text).replace(" MB", "")) >= 0.29f);

		// Clearing the cache starts no screen; it only toasts and resets the shown size.
		assertNull(tap(settings, R.id.setting_clear_cache));
		assertEquals("已经成功清除缓存", ShadowToast.getTextOfLatestToast());
		assertEquals("0 MB", text(settings, R.id.cacheSize_text));
		assertFalse(page.exists());
		assertFalse(app.getDatabasePath("webview.db").exists());
	}

	@Test
	public void babyQrCodeShowsTheKidsCode() throws Exception {
		NewContainerActivity settings = settings("parent01", "123456");
		NewContainerActivity code = open(NewContainerActivity.class, tap(settings, R.id.setting_qr_code));
		View qr = code.findViewById(R.id.qr_code);
		// The code image arrives in the background, so this settles up to 20 times until the view
		// has a background.
		for (int i = 0; i < 20 && qr.getBackground() == null; i++) {
			StandIn.settle();
		}
		assertEquals(300, ((BitmapDrawable) qr.getBackground()).getBitmap().getWidth());
		// The fetched code image is also written under external storage at this path.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "qrcode/files.example/301-raw").exists());
	}
}
