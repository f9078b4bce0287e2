/*
 * Walks the RegistActivity steps and the VIP screens through Robolectric: password reset by SMS,
 * registration, setting a nickname and binding a phone after sign-in, and buying VIP. Each step is
 * started from the Intent the previous screen started (next(), StandIn.nextStarted) or directly
 * with the extras its callers pass (step()), and StandIn.settle() runs after each start so server
 * replies arrive. Results are checked both on screen and against StandIn.server's store, by
 * signing in again or by reading the stored user and kid. Input checks are proved by the toast
 * text each refusal leaves.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.MainActivity;
import com.cylavo.pay.RegistActivity;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Password reset by SMS, registration, nickname and phone binding, VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPayTest {

	/**
	 * Runs once before any test of the class.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/**
	 * settle() after setup lets the screen's first server requests answer before it is read.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Without this wait, fields that the server fills would still be empty when asserted.
		StandIn.settle();
		return screen;
	}

	/**
	 * No Intent and no settle: the login screen needs no server reply before its buttons are
	 * tapped.
	 */
	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A RegistActivity step started directly, as its callers start it. */
	private static RegistActivity step(String fragmentName, String key) throws Exception {
		// "fragmentName" picks the step, "key" the flow ("pass", "regist" or "setnick"), and
		// "next" labels the title bar's right button.
		return start(RegistActivity.class, new Intent().putExtra("fragmentName", fragmentName).putExtra("key", key)
				.putExtra("next", "下一步"));
	}

	/** Taps the title bar's right button of a RegistActivity step and waits for the step it opens. */
	private static RegistActivity next(RegistActivity step) throws Exception {
		// The tap may only start the next step after a server reply, so nextStarted, not a plain
		// read of the shadow, fetches the Intent.
		step.findViewById(R.id.next).performClick();
		return start(RegistActivity.class, StandIn.nextStarted(step));
	}

	/** Types the phone, asks for the SMS code and types the code that was sent. */
	private static void phoneAndCode(RegistActivity step, String mobile) throws Exception {
		type(step, R.id.edit_phone, mobile);
		// settle() lets the code request reach the server before getSmsCode reads the code sent to
		// that number.
		step.findViewById(R.id.text_phone_verification).performClick();
		StandIn.settle();
		type(step, R.id.edit_verification, StandIn.server.getSmsCode(mobile));
	}

	private static void waitForToast(String expected) throws Exception {
		// Up to 20 settle() passes until the expected toast shows; the assertion after the loop
		// turns a timeout into a readable failure.
		for (int i = 0; i < 20 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			StandIn.settle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsResetBySmsAndTheNewOneSignsIn() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_forgetpwd).performClick();
		RegistActivity phone = start(RegistActivity.class, shadowOf(login).getNextStartedActivity());
		// The password field is hidden on the phone step of a reset.
		assertEquals(View.GONE, phone.findViewById(R.id.edit_pass).getVisibility());
		phoneAndCode(phone, "13800000002");
		TextView timer = (TextView) phone.findViewById(R.id.text_phone_verification);
		// While the countdown runs, the code button shows one or two digits, no more than 69, and
		// cannot be tapped again.
		assertTrue(timer.getText().toString().matches("[1-6]?[0-9]"));
		assertFalse(timer.isClickable());

		RegistActivity pass = next(phone);
		// The last step of a reset labels its right button "完成" rather than "下一步".
		assertEquals("完成", text(pass, R.id.next));
		type(pass, R.id.edit_pass, "654321");
		// edit_verification holds the repeated password on this step, so both fields get the same
		// value.
		type(pass, R.id.edit_verification, "654321");
		pass.findViewById(R.id.next).performClick();
		Intent back = StandIn.nextStarted(pass);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// Finishing the reset returns to a new login screen and closes the phone step, the
		// password step and the old login screen.
		assertTrue(phone.isFinishing() && pass.isFinishing() && login.isFinishing());
		// The phone number reset belongs to mother01, who now signs in with the new password.
		assertEquals(HomeActivity.class.getName(),
				StandIn.signIn("mother01", "654321").getComponent().getClassName());
	}

	@Test
	public void resetChecksThePhoneTheCodeAndTheRepeatedPassword() throws Exception {
		RegistActivity phone = step("FragmentPhone", "pass");
		phone.findViewById(R.id.text_phone_verification).performClick();
		// An empty phone field is refused before any code is asked for.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Eleven digits are not enough; this number fails the app's format check.
		type(phone, R.id.edit_phone, "12345678901");
		phone.findViewById(R.id.next).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		phoneAndCode(phone, "13800000002");
		// A wrong code is refused only after the server answers, so waitForToast polls for the
		// toast.
		type(phone, R.id.edit_verification, "000000");
		phone.findViewById(R.id.next).performClick();
		waitForToast("验证码错误");

		RegistActivity pass = step("FragmentPass", "pass");
		// Three characters fail the 6-24 length rule.
		type(pass, R.id.edit_pass, "654");
		pass.findViewById(R.id.next).performClick();
		assertEquals("密码应为6-24位", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.edit_pass, "654321");
		// Differing repeats are refused after the length check passes.
		type(pass, R.id.edit_verification, "654322");
		pass.findViewById(R.id.next).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newParentRegistersFromTheLoginScreenAndSignsIn() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_regist).performClick();
		RegistActivity phone = start(RegistActivity.class, shadowOf(login).getNextStartedActivity());
		// The login screen's register button starts the phone step with "regist" as its key.
		assertEquals("regist", phone.getIntent().getStringExtra("key"));
		phoneAndCode(phone, "13800000099");
		RegistActivity pass = next(phone);
		type(pass, R.id.edit_pass, "abc123");
		type(pass, R.id.edit_verification, "abc123");
		RegistActivity user = next(pass);
		// In the registration flow the hint on the user step is hidden; in the nickname flow it
		// shows.
		assertEquals(View.GONE, user.findViewById(R.id.hint).getVisibility());
		type(user, R.id.display_name, "晨晨妈妈");
		type(user, R.id.display_name_kid, "晨晨");
		user.findViewById(R.id.next).performClick();
		// Names alone are refused until the kid's birthday is picked.
		assertEquals("请输入宝宝生日", ShadowToast.getTextOfLatestToast());
		user.findViewById(R.id.birth_kid).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is shown as the fifth month, "05", in the
		// field.
		picker.updateDate(2021, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		assertEquals("2021-05-06", text(user, R.id.birth_kid));
		// The boy's radio button is stored as sex "1".
		user.findViewById(R.id.radio_man_kid).performClick();
		user.findViewById(R.id.next).performClick();
		// Registering ends at a new login screen with the "注册成功" toast.
		Intent back = StandIn.nextStarted(user);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		assertEquals(HomeActivity.class.getName(),
				StandIn.signIn("13800000099", "abc123").getComponent().getClassName());
		assertEquals("晨晨妈妈", EyeApplication.getInstance().initialData.getNickName());
		// The store keeps the kid with the names, sex and birthday typed in the steps.
		Store.User mother = StandIn.server.getStore().findLogin("13800000099");
		Store.Kid kid = StandIn.server.getStore().kidsOf(mother).get(0);
		assertEquals("晨晨", kid.displayName);
		assertEquals("1", kid.sex);
		assertEquals("2021-05-06", kid.birthday);
	}

	@Test
	public void registeringRefusesAPhoneAlreadyRegistered() throws Exception {
		RegistActivity phone = step("FragmentPhone", "regist");
		type(phone, R.id.edit_phone, "13800000001");
		phone.findViewById(R.id.text_phone_verification).performClick();
		waitForToast("该手机已经注册");
		assertEquals("重新获取", text(phone, R.id.text_phone_verification));
	}

	@Test
	public void userWithoutAPhoneSetsANicknameAndBindsOneAfterSignIn() throws Exception {
		// grandma01 has no phone bound, so the home screen starts the nickname step at once with
		// key "setnick".
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("grandma01", "123456"));
		Intent setnick = StandIn.nextStarted(home);
		assertEquals("setnick", setnick.getStringExtra("key"));
		RegistActivity nick = start(RegistActivity.class, setnick);
		// The nickname flow shows the hint and hides user_other.
		assertEquals(View.VISIBLE, nick.findViewById(R.id.hint).getVisibility());
		assertEquals(View.GONE, nick.findViewById(R.id.user_other).getVisibility());
		nick.findViewById(R.id.next).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.display_name, "桂兰奶奶");
		RegistActivity phone = next(nick);
		phoneAndCode(phone, "13800000077");
		phone.findViewById(R.id.next).performClick();
		// Binding finishes the phone step only after the server answers, so up to 20 settle()
		// passes wait for it.
		for (int i = 0; i < 20 && !phone.isFinishing(); i++) {
			StandIn.settle();
		}
		assertTrue(nick.isFinishing() && phone.isFinishing());
		assertFalse(home.isFinishing());
		String token = PrefUtils.getAccessToken(home);
		// The bound state is kept in the "eye_config" preferences under the access token followed
		// by "isbindphone".
		assertTrue(home.getSharedPreferences("eye_config", 0).getBoolean(token + "isbindphone", false));

		// The bound phone now signs in with the account's existing password and keeps the nickname
		// set above.
		assertEquals(HomeActivity.class.getName(),
				StandIn.signIn("13800000077", "123456").getComponent().getClassName());
		assertEquals("桂兰奶奶", EyeApplication.getInstance().initialData.getNickName());
	}

	@Test
	public void leavingTheNicknameStepSignsOut() throws Exception {
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("parent02", "123456"));
		RegistActivity nick = step("FragmentSetUser", "setnick");
		// Back on the nickname step signs out: login starts and both the step and the home screen
		// finish.
		nick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nick.isFinishing() && home.isFinishing());
	}

	@Test
	public void parentBuysVipFromTheProfileRowAndThePaymentPageLeavesItUnpaid() throws Exception {
		// The stored parent01 is made a non-VIP first, so the purchase path shows whatever earlier
		// tests changed.
		Store.User parent = StandIn.server.getStore().findLogin("parent01");
		parent.vip = false;
		parent.vipExpires = null;
		// Home menu row 1 opens the family screen; member row 1's header image opens that member's
		// profile.
		HomeActivity home = start(HomeActivity.class, StandIn.signIn("parent01", "123456"));
		((ListView) home.findViewById(R.id.home_menu)).performItemClick(null, 1, 1);
		NewContainerActivity family = start(NewContainerActivity.class, shadowOf(home).getNextStartedActivity());
		ListView members = (ListView) family.findViewById(R.id.medicine_list);
		members.getAdapter().getView(1, null, members).findViewById(R.id.father_header_image).performClick();
		NewContainerActivity profile = start(NewContainerActivity.class, shadowOf(family).getNextStartedActivity());
		// A non-VIP profile reads "普通用户", and tapping that field opens the VIP screen.
		assertEquals("普通用户", text(profile, R.id.acount_type));
		profile.findViewById(R.id.acount_type).performClick();

		MainActivity vip = start(MainActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals("待续费", text(vip, R.id.vip_none));
		assertEquals(View.GONE, vip.findViewById(R.id.vip_have).getVisibility());
		ListView products = (ListView) vip.findViewById(R.id.listView);
		// Three products are listed; row 1 is the six-month one, sold for 50 against a list price
		// of 60, with 50 points given.
		assertEquals(3, products.getAdapter().getCount());
		View row = products.getAdapter().getView(1, null, products);
		assertEquals("VIP会员 6个月", text(row, R.id.title));
		assertEquals("¥50", text(row, R.id.price2));
		assertEquals("¥60", text(row, R.id.listPrice));
		assertEquals("送50童币", text(row, R.id.payTqPoints));
		((CheckBox) vip.findViewById(R.id.vip_box)).setChecked(false);
		products.performItemClick(row, 1, 1);
		// With the terms box cleared, picking a product is refused with a toast.
		assertEquals("请查看支付条款", ShadowToast.getTextOfLatestToast());
		vip.findViewById(R.id.vip_content).performClick();
		// The terms link opens a web page whose address is passed as "weburl".
		assertEquals("http://mall.example/mobile/payterms", shadowOf(vip).getNextStartedActivity().getStringExtra("weburl"));
		((CheckBox) vip.findViewById(R.id.vip_box)).setChecked(true);
		// With the box checked, the same pick starts the pay-method screen.
		products.performItemClick(row, 1, 1);

		// recreate() rebuilds the pay-method screen as a rotation would; settle() then lets its
		// reload finish.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class,
				shadowOf(vip).getNextStartedActivity()).setup().recreate(); // the screen turns
		StandIn.settle();
		MainActivity methods = turned.get();
		ListView list = (ListView) methods.findViewById(R.id.list_pay_method);
		// Row 1 is one pay method; row 0, clicked next, opens a WebViewActivity titled "支付宝".
		assertEquals("微信支付", text(list.getAdapter().getView(1, null, list), R.id.pay_methiods_name));
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(methods).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("支付宝", page.getStringExtra("title"));
		// The page is to post the buyer's user id, 401, and the product id vip6.
		assertEquals("userid=401&productid=vip6", page.getStringExtra("postParams"));

		// the page posts its parameters (as the WebView does) and answers that nothing is paid
		URLConnection post = new URL(page.getStringExtra("weburl")).openConnection();
		// setDoOutput makes the connection a POST carrying postParams as its body.
		post.setDoOutput(true);
		post.getOutputStream().write(page.getStringExtra("postParams").getBytes("UTF-8"));
		// The "\A" delimiter makes Scanner read the whole reply as one token, which must contain
		// "未支付".
		assertTrue(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("未支付"));
		// Signing in again reloads initialData, whose VIP flag stays false because nothing was
		// paid.
		StandIn.signIn("parent01", "123456");
		assertFalse(EyeApplication.getInstance().initialData.getVipInfo().isVip());
	}

	@Test
	public void vipScreenShowsTheExpiryOfAVip() throws Exception {
		// Signing in as parent02, a VIP, fills the VIP info passed below as "data".
		StandIn.signIn("parent02", "123456");
		// The "key" extra is shown as the account name in vip_count.
		MainActivity vip = start(MainActivity.class, new Intent().putExtra("fragmentName", "FragmentVip")
				.putExtra("key", "豆豆爸爸").putExtra("data", EyeApplication.getInstance().initialData.getVipInfo()));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_have).getVisibility());
		assertEquals(View.GONE, vip.findViewById(R.id.vip_none).getVisibility());
		// A VIP sees vip_have with the expiry date followed by "到期", and vip_none is hidden.
		assertEquals("2030-12-31到期", text(vip, R.id.vip_data));
		assertEquals("豆豆爸爸", text(vip, R.id.vip_count));
	}
}
