package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.MedicineAddActivity;
import com.bralanor.home.activity.MedicineContentUpdataActivity;
import com.bralanor.home.activity.MedicineDetailActivity;
import com.bralanor.home.activity.MedicineDrinkTimeActivity;
import com.bralanor.home.activity.MedicineEntrustedActivity;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v3.MedicineEntrustedResponseData;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Medicine entrusting, from the "entrust" tile: the day's list, apply, view, accept, feed, cancel. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	/**
	 * Stops the server after the last test.
	 */
	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Runs the main looper (and its clock) while background work goes on, until no progress dialog shows. */
	private static void idle() throws InterruptedException {
		// Makes up to 100 rounds, each of 100 ms of looper time and 20 ms of real sleep, so it
		// waits at most about 2 s of real time.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			// The first 10 rounds always run, so a progress dialog that has not yet appeared gets
			// time to show before "no dialog" counts as done; the earliest return is after 11
			// rounds. A null latest dialog means none was ever shown.
			if (i >= 10 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
				return;
			}
		}
	}

	/** Waits a while for this toast; asserts it is the latest. */
	private static void assertToast(String expected) throws InterruptedException {
		// Each pass calls idle, which runs at least 11 rounds. The assertion after the loop
		// reports the last toast seen when the expected one never comes.
		for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Signs in and taps the "entrust" tile of the second tab; returns the list screen it opened. */
	private static MedicineEntrustedActivity openList(String user) throws Exception {
		// Every user in these tests signs in with the same password; the sign-in intent is what
		// HomeActivity is built from.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		// "android:switcher:<pager id>:1" is the tag FragmentPagerAdapter gives the fragment at
		// position 1, the second tab.
		ListView board = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":1").getView().findViewById(android.R.id.list);
		// Rows whose item is not a HomeResponseData are skipped; only a tile whose id is "entrust"
		// is clicked.
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object tile = board.getItemAtPosition(i);
			if (tile instanceof HomeResponseData && "entrust".equals(((HomeResponseData) tile).getId())) {
				board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
			}
		}
		// The tile starts the list with a plain startActivity, so the intent is taken with
		// getNextStartedActivity rather than the for-result variant.
		Intent intent = shadowOf(home).getNextStartedActivity();
		MedicineEntrustedActivity list = Robolectric.buildActivity(MedicineEntrustedActivity.class, intent).setup().get();
		idle();
		return list;
	}

	/** The position of the day's entrusting of this illness type, once the list shows it; -1 when it does not. */
	private static int row(MedicineEntrustedActivity list, String sickType) throws InterruptedException {
		// The list fills in the background, so this polls up to 50 times with 100 ms of looper
		// time and 50 ms of sleep each, returning the first row whose name text equals the illness
		// type.
		ListView entries = entries(list);
		for (int n = 0; n < 50; n++) {
			for (int i = 0; i < entries.getAdapter().getCount(); i++) {
				if (sickType.equals(text(entries.getAdapter().getView(i, null, entries), R.id.medicine_list_item_name))) {
					return i;
				}
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// Reached after about 2.5 s of real sleep with no matching row.
		return -1;
	}

	/**
	 * Looks up the row's data object by the position row finds.
	 */
	private static MedicineEntrustedResponseData item(MedicineEntrustedActivity list, String sickType) throws Exception {
		return (MedicineEntrustedResponseData) entries(list).getItemAtPosition(row(list, sickType));
	}

	/** The kid's name in the row. */
	private static String kid(MedicineEntrustedActivity list, String sickType) throws Exception {
		// Builds a fresh row view without a parent just to read its text.
		return text(entries(list).getAdapter().getView(row(list, sickType), null, null), R.id.medicine_list_item_patriarch);
	}

	private static ListView entries(Activity list) {
		return (ListView) list.findViewById(R.id.medicine_entrusted_list);
	}

	/** Taps the entrusting; returns its detail screen, loaded. */
	private static MedicineDetailActivity open(MedicineEntrustedActivity list, String sickType) throws Exception {
		int i = row(list, sickType);
		// A null view is passed; the list's click handling here needs only the position.
		entries(list).performItemClick(null, i, i);
		return opened(list, MedicineDetailActivity.class);
	}

	/** Starts the screen the activity opened for a result. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
		// Asserting the target class first makes a wrong screen fail with a clear message instead
		// of at the cast or build.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next.intent).setup().get();
		idle();
		return screen;
	}

	/** Hands the finished screen's result back to the one that opened it. */
	private static void giveBack(Activity to, Activity from) throws InterruptedException {
		// The result is only final once the screen has finished itself. Passing the finished
		// screen's own start intent lets the shadow match it to the request code the opener used.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Taps the action bar item, as the action bar makes it now. */
	private static void tapMenu(Activity activity, int id) {
		// The menu is rebuilt from the activity each time, so items it adds or leaves out right
		// now decide what can be clicked.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(id)).click();
	}

	/** Presses OK in the confirmation dialog. */
	private static void confirm() throws InterruptedException {
		// Clicks the positive button of the most recent alert dialog, then waits for the call it
		// starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Assumes the view with this id is a TextView; reads its current text as a String.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window, so any view of the activity can be read by id.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Opens the row's editor, types the text and submits it. */
	private static void edit(MedicineDetailActivity detail, int rowId, int editId, String value) throws Exception {
		// The editor is opened for a result; its feedback action submits the typed text, and the
		// result is handed back so the detail shows it.
		detail.findViewById(rowId).performClick();
		MedicineContentUpdataActivity edit = opened(detail, MedicineContentUpdataActivity.class);
		((EditText) edit.findViewById(editId)).setText(value);
		tapMenu(edit, R.id.action_feedback);
		giveBack(detail, edit);
	}

	/** Opens the row's picker and picks the item at this position. */
	private static void pick(MedicineDetailActivity detail, int rowId, int position) throws Exception {
		// The position is an index into the picker's adapter; the choice is confirmed through the
		// feedback action.
		detail.findViewById(rowId).performClick();
		MedicineDrinkTimeActivity picker = opened(detail, MedicineDrinkTimeActivity.class);
		ListView choices = (ListView) picker.findViewById(R.id.medicine_drink_time_list);
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
		tapMenu(picker, R.id.action_feedback);
		giveBack(detail, picker);
	}

	/** Adds a medicine to the time span through its "add" button. */
	private static void addMedicine(MedicineDetailActivity detail, int addId, String name, String dosage) throws Exception {
		// On a new medicine the action_del item saves it into the span whose add button opened the
		// screen.
		detail.findViewById(addId).performClick();
		MedicineAddActivity add = opened(detail, MedicineAddActivity.class);
		((EditText) add.findViewById(R.id.medicine_add_edittext_name)).setText(name);
		((EditText) add.findViewById(R.id.medicine_add_edittext_method)).setText(dosage);
		add.findViewById(R.id.medicine_detail_time_select).performClick();
		// One tap on the time selector is expected to choose "饭后"; later the plan reads
		// "饭后用药,5毫升", combining it with the dosage.
		assertEquals("饭后", text(add, R.id.medicine_detail_time));
		tapMenu(add, R.id.action_del);
		giveBack(detail, add);
	}

	/**
	 * A parent fills a new application, removes one planned medicine, submits, and then both
	 * parent and teacher find it on the "after" day's list.
	 */
	@Test
	public void parentAppliesForTomorrowAndTheTeacherSeesIt() throws Exception {
		MedicineEntrustedActivity list = openList("parent01");
		assertEquals("小明", kid(list, "感冒"));
		// The list's feedback action opens a blank detail for a new application, already holding
		// the kid's name.
		tapMenu(list, R.id.action_feedback);
		MedicineDetailActivity detail = opened(list, MedicineDetailActivity.class);
		assertEquals("小明", text(detail, R.id.medicine_detail_name));

		edit(detail, R.id.medicine_detail_illness_r, R.id.medicine_updata_postion, "咳嗽有痰");
		edit(detail, R.id.medicine_detail_medicine_position_r, R.id.medicine_updata_postion, "书包里");
		edit(detail, R.id.medicine_detail_enturste_add, R.id.medicine_updata, "饭后半小时再喂");
		// The entry is later found under "咳嗽", so that is the type at picker position 2 here.
		pick(detail, R.id.medicine_detail_diseasa_type_r, 2);
		pick(detail, R.id.medicine_detail_drink_time_r, 1);
		addMedicine(detail, R.id.medicine_detail_morning_r, "止咳糖浆", "5毫升");
		addMedicine(detail, R.id.medicine_detail_night_r, "维生素", "1片");

		// a tap on a planned medicine opens it; 删除 takes it out again
		((LinearLayout) detail.findViewById(R.id.medicine_detail_night_list_contait)).getChildAt(0).performClick();
		// Opening an existing planned medicine reuses MedicineAddActivity; its action_del then
		// asks for confirmation and removes it.
		MedicineAddActivity planned = opened(detail, MedicineAddActivity.class);
		tapMenu(planned, R.id.action_del);
		confirm();
		giveBack(detail, planned);

		// Submitting a complete application gives the "申请成功" toast and finishes the detail.
		tapMenu(detail, R.id.action_feedback);
		assertToast("申请成功");
		giveBack(list, detail);
		// The new application shows on the "after" day, with status 0.
		list.findViewById(R.id.medicine_entrusted_after).performClick();
		idle();
		assertEquals(0, item(list, "咳嗽").getStatus());

		detail = open(list, "咳嗽");
		assertEquals("咳嗽有痰", text(detail, R.id.medicine_detail_illness));
		assertEquals("饭后半小时再喂", text(detail, R.id.medicine_detail_enturste_content));
		LinearLayout morning = (LinearLayout) detail.findViewById(R.id.medicine_detail_morning_list_contait);
		assertEquals("止咳糖浆", text(morning.getChildAt(0), R.id.medicine_paly_medicinename));
		assertEquals("饭后用药,5毫升", text(morning.getChildAt(0), R.id.medicine_paly_medicineplan));
		// The night span is empty because its only medicine was removed before submitting.
		assertEquals(0, ((LinearLayout) detail.findViewById(R.id.medicine_detail_night_list_contait)).getChildCount());

		// The property stays set only inside the try, so later tests start with it cleared.
		System.setProperty("app.family", "false");
		try {
			list = openList("teacher01");
			list.findViewById(R.id.medicine_entrusted_after).performClick();
			idle();
			assertEquals("小明", kid(list, "咳嗽"));
		} finally {
			System.clearProperty("app.family");
		}
	}

	/**
	 * A teacher accepts "感冒" and marks the morning span fed; the parent then sees both changes but
	 * cannot mark a span.
	 */
	@Test
	public void teacherAcceptsAndFeedsAndTheParentSeesTheSpansFed() throws Exception {
		System.setProperty("app.family", "false");
		try {
			MedicineEntrustedActivity list = openList("teacher01");
			MedicineDetailActivity detail = open(list, "感冒");
			detail.findViewById(R.id.medicine_detail_accept).performClick();
			confirm();
			assertToast("接受用药托付成功");
			assertEquals("已接收", text(detail, R.id.medicine_detail_state_iv));
			assertEquals(View.GONE, detail.findViewById(R.id.medicine_detail_accept).getVisibility());

			assertEquals("未喂药", text(detail, R.id.medicine_detail_morning_bt));
			detail.findViewById(R.id.medicine_detail_morning_bt).performClick();
			confirm();
			assertToast("您更新喂药状态成功");
			assertEquals("已喂药", text(detail, R.id.medicine_detail_morning_bt));
			// Going back finishes the detail, which giveBack requires before the list reloads.
			detail.onBackPressed();
			giveBack(list, detail);
			// An accepted entrusting has status 1.
			assertEquals(1, item(list, "感冒").getStatus());
		} finally {
			System.clearProperty("app.family");
		}

		// The teacher's changes were saved on the server, so a fresh parent session reads them.
		MedicineDetailActivity seen = open(openList("parent01"), "感冒");
		assertEquals("已接收", text(seen, R.id.medicine_detail_state_iv));
		assertEquals("已喂药", text(seen, R.id.medicine_detail_morning_bt));
		assertEquals("未喂药", text(seen, R.id.medicine_detail_nooning_bt));
		// The parent's detail hides the night span's button and leaves the noon button without a
		// click handler.
		assertEquals(View.GONE, seen.findViewById(R.id.medicine_detail_night_r_bt).getVisibility());
		assertFalse("a parent cannot mark a span fed", seen.findViewById(R.id.medicine_detail_nooning_bt).hasOnClickListeners());
	}

	/**
	 * Cancelling a "待接收" entrusting sets it to "已取消", which the list reports as status 3.
	 */
	@Test
	public void parentCancelsAnEntrustingNotFedYet() throws Exception {
		MedicineEntrustedActivity list = openList("parent01");
		MedicineDetailActivity detail = open(list, "过敏");
		assertEquals("待接收", text(detail, R.id.medicine_detail_state_iv));
		tapMenu(detail, R.id.action_feedback);
		confirm();
		assertToast("取消托付成功");
		assertEquals("已取消", text(detail, R.id.medicine_detail_state_iv));
		detail.onBackPressed();
		giveBack(list, detail);
		assertEquals(3, item(list, "过敏").getStatus());

		// The "before" day's list holds "腹泻" with status 2.
		list.findViewById(R.id.medicine_entrusted_before).performClick();
		idle();
		assertEquals(2, item(list, "腹泻").getStatus());
	}

	/**
	 * Submitting with no illness type, or saving a medicine with no dosage, is refused and keeps
	 * the screen open; a failed list load gives a network toast.
	 */
	@Test
	public void applyingNeedsItsFieldsAndTheListSaysWhenTheServerFails() throws Exception {
		MedicineEntrustedActivity list = openList("parent01");
		tapMenu(list, R.id.action_feedback);
		MedicineDetailActivity detail = opened(list, MedicineDetailActivity.class);
		tapMenu(detail, R.id.action_feedback);
		assertToast("请选择生病类型");
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.medicine_detail_morning_r).performClick();
		MedicineAddActivity add = opened(detail, MedicineAddActivity.class);
		((EditText) add.findViewById(R.id.medicine_add_edittext_name)).setText("止咳糖浆");
		tapMenu(add, R.id.action_del);
		assertToast("请完善用药计划");
		assertFalse(add.isFinishing());

		// Nothing is expected to listen on port 1, so the list's request fails.
		System.setProperty("api.url", "http://localhost:1/");
		try {
			list.findViewById(R.id.medicine_entrusted_before).performClick();
			assertToast("获取用药托付失败，请检查网络设置");
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}
}
