/*
 * Drives the timetable and recipe screens under Robolectric against the StandIn server. Each test
 * signs in, taps a tile on the home list to get a launch intent, opens the target activity with
 * that intent and checks the texts it shows. The server is started once for the whole class and
 * stopped after all its tests. Expected week labels and dates are computed from today's date by
 * day and week, so they follow the real calendar. Every action is followed by StandIn.settle
 * before any view is read.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.CurriculumActiviy;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.recipe.RecipeMenuActivity;
import com.bralanor.view.CurriculumItemView;
import com.cylavo.dto.v2.HomeResponseData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The weekly curriculum and the weekly recipes, opened from their home tiles. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Signs in as parent01 and taps the tile with this id on the first board; returns the screen it opened. */
	private static Intent tapTile(String tileId) throws Exception {
		// Each call builds a fresh signed-in home screen, so the tests share no activity state,
		// only the server.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("parent01", "123456")).setup()
				.get();
		StandIn.settle();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// pages, so this finds the first page and its list.
		ListView list = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":0").getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows that are not HomeResponseData are passed over; each row whose id matches is
			// clicked.
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The click asks the system to start the target screen; the intent is read back here, and
		// the caller opens the screen with it.
		return shadowOf(home).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	private static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		StandIn.settle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** This week's Monday plus days, as "yyyy-MM-dd". */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (dow+5)%7 counts days back to Monday.
		// Monday gives 7%7=0, Wednesday gives 9%7=2, and Sunday gives 6, so a Sunday counts as
		// part of the week that began six days earlier.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The week that starts days after this Monday, as the screens show it ("MM-dd至MM-dd"). */
	private static String week(int days) {
		// substring(5) drops the "yyyy-" prefix, leaving "MM-dd". week(7) spans next Monday (day
		// 7) to next Sunday (day 13).
		return day(days).substring(5) + "至" + day(days + 6).substring(5);
	}

	/** The text of a day's cell in the time slot. */
	private static String cell(Activity screen, int dayId, String slot) {
		// Slots are looked up by tag inside the day's column; an unknown tag makes findViewWithTag
		// return null, and the cast then throws.
		return ((CurriculumItemView) screen.findViewById(dayId).findViewWithTag(slot)).getText().toString();
	}

	@Test
	public void timetableShowsTheWeeksAndOpensALesson() throws Exception {
		CurriculumActiviy main = open(CurriculumActiviy.class, tapTile("timetable"));
		assertEquals(week(0), text(main, R.id.week_time));
		LinearLayout slots = (LinearLayout) main.findViewById(R.id.curriculum_catalog);
		assertEquals(5, slots.getChildCount());
		assertEquals("第一节 9:00-9:30", ((CurriculumItemView) slots.getChildAt(1)).getText().toString());
		assertEquals("语言", cell(main, R.id.curriculum_monday, "p2"));
		assertEquals("体育", cell(main, R.id.curriculum_thursday, "p5"));

		click(main, R.id.week_next);
		assertEquals(week(7), text(main, R.id.week_time));
		assertEquals("社会", cell(main, R.id.curriculum_monday, "p2"));
		// Next week's Monday has nothing in the slot that this week's lesson fills; that lesson is
		// opened below.
		assertEquals("", cell(main, R.id.curriculum_monday, "p3"));
		click(main, R.id.week_now);
		assertEquals(week(0), text(main, R.id.week_time));

		// The click is not followed by settle, because only the intent it started is needed.
		main.findViewById(R.id.curriculum_monday).findViewWithTag("p3").performClick();
		// The detail is the same activity class, started with the intent the cell click produced.
		CurriculumActiviy detail = open(CurriculumActiviy.class, shadowOf(main).getNextStartedActivity());
		assertEquals("认识数字1到10", text(detail, R.id.course));
		assertEquals("第二节 10:00-10:30", text(detail, R.id.work));
		assertEquals("数学", text(detail, R.id.content));
	}

	@Test
	public void weekWithoutLessonsSaysSo() throws Exception {
		CurriculumActiviy main = open(CurriculumActiviy.class, tapTile("timetable"));
		click(main, R.id.week_last);
		assertEquals(week(-7), text(main, R.id.week_time));
		assertEquals("", cell(main, R.id.curriculum_monday, "p2"));
		// The previous week has no lessons, so the cells stay empty and a toast reports it.
		assertEquals("这周没有教学计划", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timetableWithoutServerSaysTheScheduleFailed() throws Exception {
		// The intent is taken while the server is still reachable, because signing in and the home
		// list need it.
		Intent intent = tapTile("timetable");
		// Nothing listens on port 1, so the schedule request fails and the catalog stays empty.
		System.setProperty("api.url", "http://localhost:1/");
		try {
			CurriculumActiviy main = open(CurriculumActiviy.class, intent);
			assertEquals(0, ((LinearLayout) main.findViewById(R.id.curriculum_catalog)).getChildCount());
			assertEquals("获取课程作息失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when an assertion fails, so the later tests in this class still reach the
			// server.
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}

	@Test
	public void recipesShowEachDayAndWeek() throws Exception {
		RecipeMenuActivity recipes = open(RecipeMenuActivity.class, tapTile("recipe"));
		assertEquals(week(0), text(recipes, R.id.recipe_menu_nowdate));
		assertEquals(day(0), text(recipes, R.id.recipe_menu_monday_date));

		click(recipes, R.id.linearlayout_recipe_menu_monday);
		assertEquals("热量 1250千卡，蛋白质 42克", text(recipes, R.id.recipe_nutrient_value));
		ListView list = (ListView) recipes.findViewById(R.id.listview_recipe);
		// Monday has three meals on the server; Tuesday, checked below, has two.
		assertEquals(3, list.getAdapter().getCount());
		View breakfast = list.getAdapter().getView(0, null, list);
		assertEquals("早餐", text(breakfast, R.id.recipe_content));
		assertEquals("08:00", text(breakfast, R.id.recipe_time));
		// Each meal row holds its own grid of foods.
		GridView foods = (GridView) breakfast.findViewById(R.id.recipe_gridview);
		assertEquals("鸡蛋", text(foods.getAdapter().getView(1, null, foods), R.id.recipe_grid_food));
		assertEquals("午餐", text(list.getAdapter().getView(1, null, list), R.id.recipe_content));

		click(recipes, R.id.linearlayout_recipe_menu_tuesday);
		// The same ListView is read again after the day changes.
		assertEquals(2, list.getAdapter().getCount());

		click(recipes, R.id.recipe_menu_nextweek);
		assertEquals(week(7), text(recipes, R.id.recipe_menu_nowdate));
		click(recipes, R.id.linearlayout_recipe_menu_monday);
		View next = list.getAdapter().getView(0, null, list);
		// The later breakfast time shows the list now holds next week's meals.
		assertEquals("08:10", text(next, R.id.recipe_time));
		click(recipes, R.id.recipe_menu_nowweek_liner);
		assertEquals(day(0), text(recipes, R.id.recipe_menu_monday_date));
	}

	@Test
	public void dayWithoutRecipesShowsNoData() throws Exception {
		RecipeMenuActivity recipes = open(RecipeMenuActivity.class, tapTile("recipe"));
		click(recipes, R.id.linearlayout_recipe_menu_sunday);
		// A day without recipes swaps the list for the no-data view and leaves the nutrient line
		// empty.
		assertEquals(View.VISIBLE, recipes.findViewById(R.id.listview_recipe_nodata).getVisibility());
		assertEquals(View.GONE, recipes.findViewById(R.id.listview_recipe).getVisibility());
		assertEquals("", text(recipes, R.id.recipe_nutrient_value));
	}
}
