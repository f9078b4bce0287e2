/*
 * Drives safe pickup and attendance under Robolectric, from the safety tile on the second home tab
 * to CalendarActivity, then to a day's SafeDetailActivity for a family or the class's
 * SafeListActivity for a teacher, and finally to the remark in UserActivity. Calendar helpers read
 * MonthView by child position (title at 0, week grid at 2), pair each cell with its
 * MonthCellDescriptor, and feed touch events synthesized in the month view's coordinates. Days are
 * matched by DataUtil.getDataType_5 strings and months by monthFrom titles. Failure cases point
 * the api.url system property at port 1, while app.family switches to the teacher app; both are
 * restored in finally.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.CalendarActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.SafeDetailActivity;
import com.bralanor.home.activity.SafeListActivity;
import com.bralanor.home.activity.UserActivity;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v3.DataUtil;
import com.cylavo.dto.v3.SafeData;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Safe pickup and attendance: the month calendar, a day's pickup, the class's list, the teacher's remark. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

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
	 * settle() lets the screen's first server requests answer before it is read.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return activity;
	}

	/** Signs in and taps the safety tile of the second tab (the kid's or the class's board): the calendar. */
	private static CalendarActivity calendarFromTile(String user) throws Exception {
		// Every account signs in with "123456"; the board read is page 1 of home_pager, found by
		// FragmentPagerAdapter's tag.
		HomeActivity home = start(HomeActivity.class, StandIn.signIn(user, "123456"));
		ListView board = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":1").getView().findViewById(android.R.id.list);
		// Every row whose id is "safety" is clicked; the assertion after the loop fails if none
		// started the calendar.
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object item = board.getItemAtPosition(i);
			if (item instanceof HomeResponseData && "safety".equals(((HomeResponseData) item).getId())) {
				board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
			}
		}
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
		return start(CalendarActivity.class, intent);
	}

	private static MonthView month(Activity calendar) {
		return (MonthView) calendar.findViewById(R.id.month_view);
	}

	/** The cells of the month shown, in order, with the days they show. */
	private static List<CalendarCellView> cells(Activity calendar, List<MonthCellDescriptor> days) {
		// Children 1 and 3 onward are not read; the grid's rows are the weeks and each row's
		// children are the days.
		ViewGroup grid = (ViewGroup) month(calendar).getChildAt(2);
		List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
		// getCells() lists weeks and days in the order the grid draws them, so both lists below
		// stay index-aligned.
		List<List<MonthCellDescriptor>> weeks = month(calendar).getCells();
		for (int i = 0; i < weeks.size(); i++) {
			for (int j = 0; j < weeks.get(i).size(); j++) {
				// Each cell is added together with its descriptor, so cells.get(i) and days.get(i)
				// describe the same day.
				cells.add((CalendarCellView) ((ViewGroup) grid.getChildAt(i)).getChildAt(j));
				days.add(weeks.get(i).get(j));
			}
		}
		return cells;
	}

	private static CalendarCellView today(Activity calendar) {
		List<MonthCellDescriptor> days = new ArrayList<MonthCellDescriptor>();
		List<CalendarCellView> cells = cells(calendar, days);
		// Today and each cell are compared as formatted strings, so only the day matters, not the
		// time.
		String today = DataUtil.getDataType_5(new Date());
		for (int i = 0; i < cells.size(); i++) {
			// isCurrentMonth skips days from the months before and after that share the first and
			// last weeks.
			if (days.get(i).isCurrentMonth() && today.equals(DataUtil.getDataType_5(days.get(i).getDate()))) {
				return cells.get(i);
			}
		}
		// null when today is not in the month shown, as after a swipe.
		return null;
	}

	/** The statuses of the days of the month shown. */
	private static List<Integer> statuses(Activity calendar) {
		List<MonthCellDescriptor> days = new ArrayList<MonthCellDescriptor>();
		List<CalendarCellView> cells = cells(calendar, days);
		List<Integer> statuses = new ArrayList<Integer>();
		for (int i = 0; i < cells.size(); i++) {
			// Only days of the month shown are kept, in order, so two months can be compared list
			// to list.
			if (days.get(i).isCurrentMonth()) {
				statuses.add(cells.get(i).getToDay());
			}
		}
		return statuses;
	}

	/** A finger on the month view from (x, y) to (toX, y): a tap when they are the same, else a swipe. */
	private static void touch(Activity calendar, float x, float y, float toX) throws Exception {
		// All events share one down time; the moves come 10 ms apart and the up 40 ms after the
		// down.
		long down = SystemClock.uptimeMillis();
		MonthView view = month(calendar);
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// No moves are sent when x equals toX, so the gesture stays a tap.
		for (int i = 1; i <= 3 && x != toX; i++) {
			// Moves fall at a quarter, a half and three quarters of the way: from 320 to 80 they
			// are at 260, 200 and 140.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, y, 0));
		StandIn.settle();
	}

	/**
	 * Works out the cell's centre in the month view's coordinates by adding the grid's, row's and
	 * cell's offsets; this holds only while the grid is a direct child of the month view.
	 */
	private static void tap(Activity calendar, View cell) throws Exception {
		View row = (View) cell.getParent();
		View grid = (View) row.getParent();
		// With grid and row at left 0 and a cell at left 120 and width 60, x is 150.
		float x = grid.getLeft() + row.getLeft() + cell.getLeft() + cell.getWidth() / 2f;
		touch(calendar, x, grid.getTop() + row.getTop() + cell.getTop() + cell.getHeight() / 2f, x);
	}

	private static void swipe(Activity calendar, boolean toTheLeft) throws Exception {
		// A left swipe runs from 80% to 20% of the width at y 200, which shows the next month; a
		// right swipe runs the other way.
		float width = month(calendar).getWidth();
		touch(calendar, toTheLeft ? width * 0.8f : width * 0.2f, 200, toTheLeft ? width * 0.2f : width * 0.8f);
	}

	private static String title(Activity calendar) {
		// Child 0 of the month view is its title.
		return ((TextView) month(calendar).getChildAt(0)).getText().toString();
	}

	/**
	 * Shifts the current month by the given count and formats it the way the title shows it, with
	 * the month not zero-padded.
	 */
	private static String monthFrom(int months) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy年M月").format(month.getTime());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** An item of the options menu the screen's fragment makes, as the action bar would; null when there is none. */
	private static RoboMenuItem menuItem(Activity activity, int id) {
		// onCreatePanelMenu lets the activity and its fragments fill the menu, as the action bar
		// would; findItem then answers null for an item no one added.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	/** Taps today on the calendar and opens the day's pickup. */
	private static SafeDetailActivity todaysPickup(CalendarActivity calendar) throws Exception {
		tap(calendar, today(calendar));
		Intent intent = shadowOf(calendar).getNextStartedActivity();
		assertEquals(SafeDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The day's pickup receives today as the formatted string in SafeDetailActivity.TIME.
		assertEquals(DataUtil.getDataType_5(new Date()), intent.getStringExtra(SafeDetailActivity.TIME));
		return start(SafeDetailActivity.class, intent);
	}

	@Test
	public void parentSeesTheMonthAndADaysPickupAndReadsTheRemarkOnly() throws Exception {
		// parent01's calendar opens on the current month, with today at status 1.
		CalendarActivity calendar = calendarFromTile("parent01");
		assertEquals(monthFrom(0), title(calendar));
		assertEquals("checked in today", 1, today(calendar).getToDay());
		List<MonthCellDescriptor> days = new ArrayList<MonthCellDescriptor>();
		List<CalendarCellView> cells = cells(calendar, days);
		// Only the first current-month day with status -1 is tapped.
		for (int i = 0; i < cells.size(); i++) {
			if (days.get(i).isCurrentMonth() && cells.get(i).getToDay() == -1) {
				tap(calendar, cells.get(i));
				// Such a day starts no screen.
				assertNull("a day without news opens nothing", shadowOf(calendar).getNextStartedActivity());
				break;
			}
		}

		SafeDetailActivity detail = todaysPickup(calendar);
		// A family sees the home part of the detail and not the teacher part.
		assertEquals(View.GONE, detail.findViewById(R.id.sefa_detail_teacher).getVisibility());
		assertEquals("正常", text(detail, R.id.safe_tag));
		assertEquals("08:05", text(detail, R.id.safe_come));
		// The arrival shows and the departure is still empty.
		assertEquals("", text(detail, R.id.safe_back));

		// The remarks row opens UserActivity with the "modle" extra "updata_safe_remark".
		detail.findViewById(R.id.safe_remarks_liner).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("updata_safe_remark", intent.getStringExtra("modle"));
		UserActivity remark = start(UserActivity.class, intent);
		// For a family the remark is read only: the field is disabled and no save item is offered.
		assertFalse(remark.findViewById(R.id.updata_user_editText).isEnabled());
		assertNull("the family has no save", menuItem(remark, R.id.action_feedback));
	}

	@Test
	public void swipingShowsTheOtherMonthsAndPastMonthsStayCached() throws Exception {
		// One swipe left shows next month; two right swipes then land on last month.
		CalendarActivity calendar = calendarFromTile("mother01");
		swipe(calendar, true);
		assertEquals(monthFrom(1), title(calendar));
		swipe(calendar, false);
		swipe(calendar, false);
		assertEquals(monthFrom(-1), title(calendar));
		List<Integer> lastMonth = statuses(calendar);
		// Last month's statuses include a 1, a seeded pickup, so the cache check below compares
		// real data.
		assertTrue("a seeded pickup last month", lastMonth.contains(1));

		// Port 1 makes requests from here on fail; finally restores the address from
		// StandIn.server's port.
		System.setProperty("api.url", "http://localhost:1/");
		try {
			calendar = start(CalendarActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class));
			// Today shows -2 even though this month loaded before, so the current month is not
			// served from cache.
			assertEquals("this month is asked for each time", -2, today(calendar).getToDay());
			// last_item steps back one month; its statuses must equal those loaded while the
			// server answered, so they come from cache.
			calendar.findViewById(R.id.last_item).performClick();
			StandIn.settle();
			assertEquals(monthFrom(-1), title(calendar));
			assertEquals(lastMonth, statuses(calendar));
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}

	@Test
	public void teacherOpensTheClassListAndSavesARemarkTheFamilyReads() throws Exception {
		// app.family "false" turns on the teacher app; finally clears it before the family part at
		// the end.
		System.setProperty("app.family", "false");
		try {
			CalendarActivity calendar = calendarFromTile("teacher01");
			// teacher01's calendar shows today at 0, because one kid has not come yet.
			assertEquals("小红 has not come yet", 0, today(calendar).getToDay());
			// For a teacher, tapping today opens SafeListActivity instead of a single kid's
			// detail.
			tap(calendar, today(calendar));
			Intent intent = shadowOf(calendar).getNextStartedActivity();
			assertEquals(SafeListActivity.class.getName(), intent.getComponent().getClassName());
			SafeListActivity list = start(SafeListActivity.class, intent);
			ListView rows = (ListView) list.findViewById(R.id.medicine_list);
			// The wrapped adapter counts only the two kids, without the list's header and footer
			// views.
			assertEquals(2, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
			// Rows are read through the header-wrapping adapter, so positions 1 and 2 hold the
			// kids and the second is shown as not checked in.
			View xiaohong = rows.getAdapter().getView(2, null, rows);
			assertEquals("小红", ((TextView) xiaohong.findViewById(R.id.safe_item_name)).getText().toString());
			assertEquals("未打卡", ((TextView) xiaohong.findViewById(R.id.safe_item_tag)).getText().toString());
			// Row 1 is the first kid; the detail it opens hides the home part for a teacher.
			rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
			intent = shadowOf(list).getNextStartedActivity();
			SafeDetailActivity detail = start(SafeDetailActivity.class, intent);
			assertEquals("小明", text(detail, R.id.safe_item_name));
			assertEquals(View.GONE, detail.findViewById(R.id.sefa_detail_home).getVisibility());
			assertEquals("08:05", text(detail, R.id.safe_come));

			detail.findViewById(R.id.safe_remarks_liner).performClick();
			Intent remarkIntent = shadowOf(detail).getNextStartedActivity();
			UserActivity remark = start(UserActivity.class, remarkIntent);
			((EditText) remark.findViewById(R.id.updata_user_editText)).setText("奶奶下午来接\"小熊\"");
			// The teacher's remark screen offers a save item titled "保存".
			RoboMenuItem save = menuItem(remark, R.id.action_feedback);
			assertEquals("保存", save.getTitle().toString());
			save.click();
			// Saving finishes the screen only after the server answers, so up to 20 settle()
			// passes wait for it.
			for (int i = 0; i < 20 && !remark.isFinishing(); i++) {
				StandIn.settle();
			}
			assertTrue(remark.isFinishing());
			// The remark's result is delivered to the detail by hand, so the detail shows the
			// saved text.
			shadowOf(detail).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
			assertEquals("奶奶下午来接\"小熊\"", text(detail, R.id.safe_remarks));
		} finally {
			System.clearProperty("app.family");
		}

		// A family opening today's pickup reads the same remark, double quotes included, from the
		// server.
		SafeDetailActivity family = todaysPickup(calendarFromTile("parent01"));
		assertEquals("奶奶下午来接\"小熊\"", text(family, R.id.safe_remarks));
	}

	@Test
	public void dayScreensSayWhenTheServerFails() throws Exception {
		// Port 1 makes every request fail; finally restores the server address.
		System.setProperty("api.url", "http://localhost:1/");
		try {
			// The list gets today's date as its title extra and, when the request fails, shows a
			// toast and hides its list.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeListActivity.class)
					.putExtra(SafeListActivity.TITLE, DataUtil.getDataType_5(new Date()));
			SafeListActivity list = start(SafeListActivity.class, intent);
			assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, list.findViewById(R.id.medicine_list).getVisibility());

			// The detail needs only a kid with a baby id and a day; when its request fails, the
			// status tag is made INVISIBLE.
			SafeData kid = new SafeData();
			kid.setBabyId("301");
			intent = new Intent(RuntimeEnvironment.getApplication(), SafeDetailActivity.class)
					.putExtra(SafeDetailActivity.DATA, kid).putExtra(SafeDetailActivity.TIME, DataUtil.getDataType_5(new Date()));
			SafeDetailActivity detail = start(SafeDetailActivity.class, intent);
			assertEquals("获取打卡时间失败", ShadowToast.getTextOfLatestToast());
			assertEquals(View.INVISIBLE, detail.findViewById(R.id.safe_tag).getVisibility());
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}
}
