/*
 * Tests the roster, a kid's profile, user profiles, the parent's family list and the teacher's
 * class list, all shown by NewContainerActivity from the intent the previous screen started. Each
 * screen is built with start, and StandIn.settle() lets its loading finish before anything is
 * checked. Field edits go through UserActivity, opened for a result that is handed back to the
 * profile by hand; the profile's feedback action then saves everything to the server. Tests that
 * set app.family, change a parent's kids or rename the teacher undo it afterwards, since the
 * server's data lives for the whole class.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.chat.activity.ChatActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.MultiPhotoBucketActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.UserActivity;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.pay.RegistActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Class roster and a kid's profile, a user's profile, the family, the teacher's class list. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	/**
	 * Stops the server after every test has run.
	 */
	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/**
	 * Clears the property after every test, so a test that set it does not affect the next one.
	 */
	@After
	public void parentApp() {
		System.clearProperty("app.family");
	}

	/**
	 * Builds and sets up the screen, then settles so its first loading is done.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	/**
	 * Every screen in these tests except home and the editor is a NewContainerActivity.
	 */
	private static NewContainerActivity open(Intent intent) throws Exception {
		return start(NewContainerActivity.class, intent);
	}

	/**
	 * Every user signs in with the same password.
	 */
	private static HomeActivity home(String user) throws Exception {
		return start(HomeActivity.class, StandIn.signIn(user, "123456"));
	}

	/** The side menu's family (parent) or class list (teacher). */
	private static NewContainerActivity menu(HomeActivity home) throws Exception {
		((ListView) home.findViewById(R.id.home_menu)).performItemClick(null, 1, 1);
		// Position 1 of the side menu opens the family list for a parent and the class list for a
		// teacher.
		return open(shadowOf(home).getNextStartedActivity());
	}

	/** Taps the tile on the home's second tab. */
	private static HomeResponseData tile(HomeActivity home, String id) {
		// Uses the same pager tag as the second tab's fragment. It returns the tapped tile so
		// callers can read its data, and returns null without clicking when no tile has the id.
		ListView board = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":1").getView().findViewById(android.R.id.list);
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object item = board.getItemAtPosition(i);
			if (item instanceof HomeResponseData && id.equals(((HomeResponseData) item).getId())) {
				board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
				return (HomeResponseData) item;
			}
		}
		return null;
	}

	/**
	 * Returns null when the activity does not add the item; tests use that to check read-only
	 * screens.
	 */
	private static RoboMenuItem menuItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The roster, the family list and the class list all use this list id.
	 */
	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.medicine_list);
	}

	/** The screen's own list header (after the pull-to-refresh one). */
	private static View header(ListView list) {
		// Adapter position 0 is the pull-to-refresh header, so position 1 is the screen's own
		// header.
		return list.getAdapter().getView(1, null, list);
	}

	private static View row(ListView list, int i) {
		// Unwrapping the header adapter makes index 0 the first data row, not a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static int rows(ListView list) {
		// Counts data rows only; headers are not included.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * showedToast checks every toast shown, not just the latest, because other screens may toast
	 * after the expected one. It settles up to 20 times before asserting.
	 */
	private static void waitForToast(String expected) throws Exception {
		// screens of this JVM's earlier tests stay registered for the app's broadcasts and may toast too
		for (int i = 0; i < 20 && !ShadowToast.showedToast(expected); i++) {
			StandIn.settle();
		}
		assertTrue(expected, ShadowToast.showedToast(expected));
	}

	/** Taps a row of a profile, enters the value in the editor (UserActivity) and saves; returns the editor. */
	private static UserActivity edit(Activity profile, int rowId, String value) throws Exception {
		// The row opens the editor for a result; the editor's layout decides how the value is
		// entered.
		profile.findViewById(rowId).performClick();
		ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
		UserActivity editor = start(UserActivity.class, next.intent);
		// An editor with sex checkboxes takes "男" as male and any other value as female.
		if (editor.findViewById(R.id.checkBox_sex_man) != null) {
			editor.findViewById("男".equals(value) ? R.id.checkBox_sex_man : R.id.checkBox_sex_faman).performClick();
		} else {
			EditText field = (EditText) editor.findViewById(R.id.updata_user_editText);
			// When the plain text field is hidden, the digits-only field is used instead.
			if (field.getVisibility() != View.VISIBLE) {
				field = (EditText) editor.findViewById(R.id.updata_user_Digital_editText);
			}
			field.setText(value);
		}
		menuItem(editor, R.id.action_feedback).click();
		// The result is handed back even when the editor refused the value; callers then check
		// that the returned editor is not finishing.
		shadowOf(profile).receiveResult(next.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	/**
	 * A parent opens the roster from the classroom tile, edits the kid's emergency contact, sex
	 * and second phone, and then calls that phone from the reloaded profile.
	 */
	@Test
	public void parentOpensTheRosterFromTheClassroomTileAndEditsTheKid() throws Exception {
		HomeActivity home = home("parent01");
		tile(home, "classroom");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("classdetail", intent.getStringExtra("type"));
		assertEquals("201", intent.getStringExtra("key"));
		NewContainerActivity roster = open(intent);
		ListView kids = list(roster);
		// Two data rows; "小红" is the second.
		assertEquals(2, rows(kids));
		assertEquals("小红", text(row(kids, 1), R.id.safe_item_name));
		// Position 1 in the full list is the first kid, after the list's header.
		kids.performItemClick(row(kids, 0), 1, 1);
		intent = shadowOf(roster).getNextStartedActivity();
		NewContainerActivity kid = open(intent);
		assertEquals("王小明", text(kid, R.id.name_tv));
		assertEquals("阳光幼儿园", text(kid, R.id.school));
		assertEquals("王建国", text(kid, R.id.jianhuren));

		// An empty emergency contact is refused with a toast and the editor stays open.
		UserActivity refused = edit(kid, R.id.jianhuren, "");
		assertEquals("紧急联系人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
		edit(kid, R.id.jianhuren, "李秀英");
		edit(kid, R.id.user_sex, "女");
		edit(kid, R.id.user_liner_phone_2, "13900000002");
		// Saving the edited profile finishes the screen once the server accepts it.
		menuItem(kid, R.id.action_feedback).click();
		waitForToast("修改信息成功");
		assertTrue(kid.isFinishing());

		// Reopening with the same intent reloads the kid from the server, so the saved values must
		// come back.
		NewContainerActivity again = open(intent);
		assertEquals("李秀英", text(again, R.id.jianhuren));
		assertEquals("女", text(again, R.id.user_sex));
		assertEquals("13900000002", text(again, R.id.phone_number_2));
		again.findViewById(R.id.phone_number_2).performClick();
		// Tapping the phone asks for confirmation; OK starts the call, which StandIn.nextStarted
		// returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("tel:13900000002", StandIn.nextStarted(again).getDataString());
	}

	@Test
	public void parentPicksANewPictureForTheKidFromTheFamily() throws Exception {
		// External storage must be mounted for the photo path and the upload to work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewContainerActivity family = menu(home("parent01"));
		ListView list = list(family);
		row(list, 0).findViewById(R.id.txt_my_class_list_Liner).performClick();
		Intent intent = shadowOf(family).getNextStartedActivity();
		assertEquals("301", intent.getStringExtra("key"));
		NewContainerActivity kid = open(intent);

		kid.findViewById(R.id.updata_iv).performClick();
		// Item 0 of the photo dialog opens the multi-photo picker for one image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadowOf(kid).getNextStartedActivityForResult().intent;
		assertEquals(MultiPhotoBucketActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(1, picker.getIntExtra("total", 0));
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/kid.jpg");
		photo.getParentFile().mkdirs();
		// A real 40×30 JPEG is written, so the upload has a readable file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		// Sends the local broadcast the picker would send with the chosen paths; the kid's screen
		// uploads the first one.
		LocalBroadcastManager.getInstance(kid).sendBroadcast(
				new Intent(MultiPhotoBucketActivity.ACTION_PICKUP_IMAGES).putStringArrayListExtra("pickup_urls", picked));
		waitForToast("更新头像成功!");
		assertTrue(EyeApplication.getInstance().getKidPic().startsWith("http://media.example/"));
	}

	/**
	 * A teacher edits her own profile, reached from the class list header. The email is checked
	 * when saving, and a new phone from RegistActivity still needs a code.
	 */
	@Test
	public void teacherEditsHerOwnProfileFromTheClassListWhichChecksEmailAndNewPhone() throws Exception {
		System.setProperty("app.family", "false");
		NewContainerActivity classes = menu(home("teacher01"));
		header(list(classes)).findViewById(R.id.my_header_image).performClick();
		Intent me = shadowOf(classes).getNextStartedActivity();
		NewContainerActivity profile = open(me);
		assertEquals("李芳", text(profile, R.id.user_name));
		// Her own profile hides the bottom bar that a parent's profile shows.
		assertEquals(View.GONE, profile.findViewById(R.id.parent_bottom).getVisibility());

		edit(profile, R.id.nickname_layout, "芳芳老师");
		edit(profile, R.id.sex_liner, "男");
		edit(profile, R.id.user_qq_liner, "20001");
		edit(profile, R.id.full_name_liner, "李芳"); // other tests here expect her name unchanged
		menuItem(profile, R.id.action_feedback).click();
		waitForToast("更新数据成功");

		NewContainerActivity again = open(me);
		assertEquals("芳芳老师", text(again, R.id.nickname_tv));
		assertEquals("男", text(again, R.id.user_sex));
		assertEquals("20001", text(again, R.id.qq));
		assertEquals("the name keeps her display name", "李老师", text(again, R.id.ch_tv));

		// An email without a domain is refused at save time with a toast.
		edit(again, R.id.user_mail_liner, "li@");
		menuItem(again, R.id.action_feedback).click();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		edit(again, R.id.user_mail_liner, "li@example.com");
		// The phone row opens RegistActivity on its phone fragment for a result, rather than the
		// plain editor.
		again.findViewById(R.id.user_liner_phone).performClick();
		Intent phone = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(RegistActivity.class.getName(), phone.getComponent().getClassName());
		assertEquals("FragmentPhone", phone.getStringExtra("fragmentName"));
		assertEquals("updataPhone", phone.getStringExtra("key"));
		// Stands in for RegistActivity's result, carrying the new phone number and a code.
		shadowOf(again).receiveResult(phone, Activity.RESULT_OK,
				new Intent().putExtra("updata_user_phone", "13900000009").putExtra("verifycode", "123456"));
		assertEquals("13900000009", text(again, R.id.phone_number));
		menuItem(again, R.id.action_feedback).click();
		// Saving after a phone change without requesting a code first gives "请先获取验证码".
		waitForToast("请先获取验证码");
	}

	/**
	 * The family header names both parents; the mother's profile is read-only but offers chat and
	 * a phone call.
	 */
	@Test
	public void familyShowsTheParentsAndOffersChatAndCallForTheMother() throws Exception {
		NewContainerActivity family = menu(home("parent01"));
		ListView list = list(family);
		View header = header(list);
		assertEquals("爸爸(王建国)", text(header, R.id.father_name));
		assertEquals("妈妈(李秀英)", text(header, R.id.mather_name));
		// The father's name is drawn in the tab bar text color.
		assertEquals(family.getResources().getColor(R.color.tabbar_text_color),
				((TextView) header.findViewById(R.id.father_name)).getCurrentTextColor());
		assertEquals("小明", text(row(list, 0), R.id.txt_my_class_list_name));

		header.findViewById(R.id.mather_header_image).performClick();
		NewContainerActivity mother = open(shadowOf(family).getNextStartedActivity());
		assertEquals("李秀英", text(mother, R.id.user_name));
		// No feedback item means the mother's profile cannot be edited here.
		assertNull("not editable", menuItem(mother, R.id.action_feedback));
		assertEquals(View.VISIBLE, mother.findViewById(R.id.parent_bottom).getVisibility());
		mother.findViewById(R.id.send_chat).performClick();
		Intent chat = shadowOf(mother).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the mother's user id.
		assertEquals("402", chat.getStringExtra("userId"));
		mother.findViewById(R.id.send_call).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = StandIn.nextStarted(mother);
		// OK in the confirmation starts ACTION_CALL with the mother's number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void parentSwitchesTheCurrentChildForTheBoards() throws Exception {
		// The controller is kept, so a result can be handed back to this home screen later.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				StandIn.signIn("parent02", "123456")).setup();
		StandIn.settle();
		NewContainerActivity family = menu(home.get());
		ListView list = list(family);
		View header = header(list);
		assertEquals("爸爸(孙志强)", text(header, R.id.father_name));
		// The mother's name is replaced by "（未开通）" in the header.
		assertEquals("妈妈（未开通）", text(header, R.id.mather_name));
		assertEquals(2, rows(list));
		// The first child is already the selected one.
		assertEquals("已选定宝宝", text(row(list, 0), R.id.class_news));
		assertEquals("果果", text(row(list, 1), R.id.txt_my_class_list_name));
		// The hint shows the child's age, ending with "岁".
		assertTrue(text(row(list, 1), R.id.hint).endsWith("岁"));

		// Selecting the second child makes its id, 306, the application's current kid.
		row(list, 1).findViewById(R.id.class_news).performClick();
		assertEquals("已选定宝宝", text(row(list, 1), R.id.class_news));
		assertEquals("306", EyeApplication.getInstance().getKidId());
		// back on the home screen, its boards load again for the chosen child
		shadowOf(home.get()).receiveResult(family.getIntent(), Activity.RESULT_CANCELED, null);
		StandIn.settle();
		// The album tile's parameters now carry the chosen child's id, 306.
		assertEquals("/306?last={last}&size={size}", tile(home.get(), "album").getParameters());
	}

	@Test
	public void parentSwitchingToAChildOfAnotherClassOpensThatClass() throws Exception {
		// Adds kid 303 to parent01 in the server store, so the family list shows a second child in
		// another class.
		Store.User parent = StandIn.server.getStore().findLogin("parent01");
		parent.kids.add(303); // 乐乐 of 中二班
		try {
			HomeActivity home = home("parent01");
			NewContainerActivity family = menu(home);
			assertEquals("乐乐", text(row(list(family), 1), R.id.txt_my_class_list_name));
			row(list(family), 1).findViewById(R.id.class_news).performClick();
			tile(home, "classroom");
			Intent intent = shadowOf(home).getNextStartedActivity();
			// After the switch, the classroom tile opens class 202, titled with that class's name.
			assertEquals("202", intent.getStringExtra("key"));
			assertEquals("中二班", intent.getStringExtra("title"));
		} finally {
			// Integer.valueOf makes this remove(Object), taking out the value 303 rather than the
			// element at index 303.
			parent.kids.remove(Integer.valueOf(303));
		}
	}

	/**
	 * A teacher selects her second class, which stays selected after a refresh, then opens its
	 * roster and a kid's profile, which she can only read.
	 */
	@Test
	public void teacherSelectsAClassThatStaysThroughTheRefreshAndOpensItsRoster() throws Exception {
		System.setProperty("app.family", "false");
		NewContainerActivity classes = menu(home("teacher01"));
		ListView list = list(classes);
		assertEquals("老师(李芳)", text(header(list), R.id.my_name));
		assertEquals(2, rows(list));
		assertEquals("中二班", text(row(list, 1), R.id.txt_my_class_list_name));

		row(list, 1).findViewById(R.id.class_news).performClick();
		// Selecting a class makes its id the application's current class.
		assertEquals("202", EyeApplication.getInstance().getClassesId());
		((com.costum.android.widget.AutoListView) list).onRefresh();
		StandIn.settle();
		assertEquals("已选定班级", text(row(list, 1), R.id.class_news));

		row(list, 1).findViewById(R.id.txt_my_class_list_Liner).performClick();
		Intent intent = shadowOf(classes).getNextStartedActivity();
		NewContainerActivity roster = open(intent);
		ListView kids = list(roster);
		assertEquals("乐乐", text(row(kids, 0), R.id.safe_item_name));
		kids.performItemClick(row(kids, 0), 1, 1);
		NewContainerActivity kid = open(shadowOf(roster).getNextStartedActivity());
		assertEquals("刘乐乐", text(kid, R.id.name_tv));
		// For a teacher the name field is disabled and the profile has no save item.
		assertFalse("a teacher only reads", kid.findViewById(R.id.name_tv).isEnabled());
		assertNull(menuItem(kid, R.id.action_feedback));
	}
}
