/*
 * Exercises the childcare article screens and the vaccination schedule, each reached from a home
 * board tile. It covers article lists with tags and search, favouring and unfavouring, tabloid
 * lists, and marking a vaccine done, including with no server. Screens are built straight from the
 * intents the taps start. Because loads may still be running, assertRows and assertText call
 * StandIn.settle() up to 20 times until the expected text shows, then assert. The vaccine test
 * points api.url at an unreachable port and clears the local vaccine table, so the phone's copy
 * and the server's copy are each checked alone.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.childcare.ChildCareDetailActvity;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.childcare.SearchActivity;
import com.bralanor.db.DbOpenHelper;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.vaccine.VaccineDao;
import com.costum.android.widget.AutoListView;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v2.VaccineData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Childcare articles, tags, search, tabloids, favourites; the vaccination schedule. */
@RunWith(RobolectricTestRunner.class)
public class ChildcareTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	private static HomeActivity home() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("parent01", "123456")).setup().get();
		StandIn.settle();
		return home;
	}

	/** Taps the tile with this id on tab n of the home screen; returns the screen it opened. */
	private static Intent tile(HomeActivity home, int tab, String tileId) {
		// The board is looked up by the FragmentPagerAdapter tag of position tab in home_pager.
		Fragment board = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab);
		// Tab 2's board is a grid (cylavo_gridview) while the other tabs use a list, so
		// AdapterView covers both.
		AdapterView<?> list = (AdapterView<?>) board.getView().findViewById(tab == 2 ? R.id.cylavo_gridview : android.R.id.list);
		// Every tile with a matching id is clicked, not only the first; if none matches, the
		// returned intent is whatever was queued next, possibly null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Unlike the chat tests, screens here are not kept for teardown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.child_care_ListView);
	}

	/** The titles the list's rows show. */
	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Positions whose item is null are skipped, so a header row adds no title.
			if (list.getItemAtPosition(i) != null) {
				View row = list.getAdapter().getView(i, null, list);
				titles.add(((TextView) row.findViewById(titleId)).getText().toString());
			}
		}
		return titles;
	}

	/** Taps the row whose item has this title (or vaccine name); returns the screen it opened. */
	private static Intent tap(Activity screen, ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Matches an article by title or a vaccine by name; && binds tighter than ||, so each
			// type-and-name pair is tested on its own.
			if (item instanceof ChildCareItem && title.equals(((ChildCareItem) item).getTitle())
					|| item instanceof VaccineData && title.equals(((VaccineData) item).getVaccineName())) {
				// The adapter's own item id is passed, unlike the board taps, which pass the
				// position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			}
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asserts what the list's rows show, once the answer is in (background work may still run). */
	private static void assertRows(String message, String expected, ListView list, int id) throws Exception {
		// Settles until the rows match, at most 20 times. If the list fills after three rounds,
		// the loop stops there; if it never does, the assertion reports the last state seen.
		for (int i = 0; i < 20 && !expected.equals(titles(list, id).toString()); i++) {
			StandIn.settle();
		}
		assertEquals(message, expected, titles(list, id).toString());
	}

	private static void assertRows(String expected, ListView list, int id) throws Exception {
		assertRows(null, expected, list, id);
	}

	/** Asserts what the view shows, once the answer is in. */
	private static void assertText(String expected, Activity screen, int id) throws Exception {
		// Same bounded retry as assertRows, on a single view's text.
		for (int i = 0; i < 20 && !expected.equals(text(screen, id)); i++) {
			StandIn.settle();
		}
		assertEquals(expected, text(screen, id));
	}

	@Test
	public void articlesShowWithTagsAndSearch() throws Exception {
		ChildMainActivity main = open(ChildMainActivity.class, tile(home(), 0, "kb"));
		ListView list = list(main);
		assertRows("[幼儿挑食怎么办, 如何让宝宝按时午睡, 宝宝发烧的家庭护理, 在厨房里做早教, 秋季腹泻的预防]", list, R.id.child_care_list_item_title);
		// Adapter position 1 is the header that holds the tag grid and the search entry.
		View header = list.getAdapter().getView(1, null, list);
		GridView tags = (GridView) header.findViewById(R.id.search_flag);
		// The tag grid fills on its own, so it is polled until it holds 4 tags.
		for (int i = 0; i < 20 && tags.getAdapter().getCount() < 4; i++) {
			StandIn.settle();
		}
		assertEquals(4, tags.getAdapter().getCount());
		assertEquals("常见病", ((TextView) tags.getAdapter().getView(2, null, tags)).getText().toString());
		// Tag 2, 常见病, opens another ChildMainActivity listing only its two articles.
		tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, 2);
		ChildMainActivity tag = open(ChildMainActivity.class, shadowOf(main).getNextStartedActivity());
		assertRows("[宝宝发烧的家庭护理, 秋季腹泻的预防]", list(tag), R.id.child_care_list_item_title);

		header.findViewById(R.id.search_layout).performClick();
		SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		// Going with an empty key shows the toast 请输入要搜索的内容 and starts no screen.
		search.findViewById(R.id.child_care_search_go).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.child_care_search_key)).setText("发烧");
		search.findViewById(R.id.child_care_search_go).performClick();
		ChildMainActivity found = open(ChildMainActivity.class, shadowOf(search).getNextStartedActivity());
		assertRows("[宝宝发烧的家庭护理]", list(found), R.id.child_care_list_item_title);
		Intent article = tap(found, list(found), "宝宝发烧的家庭护理");
		// The found article opens with its page address in the weburl extra.
		assertEquals("http://api.example/?p=1003", article.getStringExtra("weburl"));
	}

	@Test
	public void articleIsFavouredSharedAndUnfavoured() throws Exception {
		ChildMainActivity main = open(ChildMainActivity.class, tile(home(), 0, "kb"));
		ChildCareDetailActvity detail = open(ChildCareDetailActvity.class, tap(main, list(main), "幼儿挑食怎么办"));
		assertText("收藏", detail, R.id.favorites_text);
		detail.findViewById(R.id.favorites).performClick();
		StandIn.settle();
		// Tapping favorites flips its label from 收藏 to 取消收藏.
		assertText("取消收藏", detail, R.id.favorites_text);

		detail.findViewById(R.id.share).performClick();
		// The share button opens a dialog titled 分享到.
		assertEquals("the Umeng share panel", "分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The list screen's home_action item is titled 收藏 and opens the favourites list.
		assertEquals("收藏", menu.findItem(R.id.home_action).getTitle().toString());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.home_action));
		ChildMainActivity favourites = open(ChildMainActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = list(favourites);
		// Before a refresh, only the article favoured in this test shows. onRefresh then adds
		// 宝宝发烧的家庭护理, which is not among the articles favoured on the phone here.
		assertRows("kept on the phone", "[幼儿挑食怎么办]", list, R.id.child_care_list_item_title);
		((AutoListView) list).onRefresh();
		StandIn.settle();
		assertRows("[幼儿挑食怎么办, 宝宝发烧的家庭护理]", list, R.id.child_care_list_item_title);

		detail = open(ChildCareDetailActvity.class, tap(favourites, list, "宝宝发烧的家庭护理"));
		assertText("取消收藏", detail, R.id.favorites_text);
		detail.findViewById(R.id.favorites).performClick();
		StandIn.settle();
		// Unfavouring flips the label back, and the next refresh drops the article from the
		// favourites list.
		assertText("收藏", detail, R.id.favorites_text);
		((AutoListView) list).onRefresh();
		StandIn.settle();
		assertRows("[幼儿挑食怎么办]", list, R.id.child_care_list_item_title);
	}

	@Test
	public void tabloidsListTheirHostsArticles() throws Exception {
		HomeActivity home = home();
		ChildMainActivity paper = open(ChildMainActivity.class, tile(home, 0, "babyNewsPaper"));
		// The tabloid list holds the five articles plus one tabloid entry of its own.
		assertRows("[幼儿挑食怎么办, 如何让宝宝按时午睡, 宝宝发烧的家庭护理, 在厨房里做早教, 秋季腹泻的预防, 亲子小报：一起去郊游]",
				list(paper), R.id.tablod_item_title);

		ChildMainActivity club = open(ChildMainActivity.class, tile(home, 2, "61club"));
		ListView list = list(club);
		assertRows("[六一俱乐部：亲子手工大赛, 六一俱乐部：绘本故事会]", list, R.id.tablod_item_title);
		// The club's rows show a non-empty date.
		assertFalse(titles(list, R.id.tablod_item_date).get(0).isEmpty());
		ChildCareDetailActvity detail = open(ChildCareDetailActvity.class, tap(club, list, "六一俱乐部：绘本故事会"));
		// The favorites button is hidden on a club article's detail screen.
		assertEquals("a club article is not favoured", View.GONE, detail.findViewById(R.id.favorites).getVisibility());

		ChildMainActivity principal = open(ChildMainActivity.class, tile(home, 2, "headMaster"));
		assertRows("[园长频道：入园第一个月, 园长频道：家园共育]", list(principal), R.id.tablod_item_title);
	}

	@Test
	public void vaccineIsMarkedDoneAndTheListIsKeptPerKid() throws Exception {
		NewContainerActivity vaccines = open(NewContainerActivity.class, tile(home(), 1, "vaccine"));
		ListView list = list(vaccines);
		// Three of the five vaccines are already done before the test marks one.
		assertRows("[已接种, 已接种, 已接种, 未接种, 未接种]", list, R.id.vaccine_list_status);

		NewContainerActivity detail = open(NewContainerActivity.class, tap(vaccines, list, "百白破疫苗（第一针）"));
		assertText("3月龄", detail, R.id.vcaccine_age);
		assertText("预防百日咳、白喉、破伤风", detail, R.id.vcaccine_functions);
		assertText("未接种", detail, R.id.vcaccine_bt);
		// Tapping the status button marks the vaccine done, and its label changes to 已接种.
		detail.findViewById(R.id.vcaccine_bt).performClick();
		StandIn.settle();
		assertText("已接种", detail, R.id.vcaccine_bt);

		// without the server, the list comes from the phone's copy for the kid
		System.setProperty("api.url", "http://localhost:1/");
		try {
			// Uses the same type extra the vaccine tile sets, so the same list screen opens.
			Intent again = new Intent(vaccines, NewContainerActivity.class).putExtra("type", "fragmentvaccinelist");
			NewContainerActivity offline = open(NewContainerActivity.class, again);
			// Offline, the list shows four done, including the vaccine just marked; the failure
			// toast 服务器连接失败 is awaited separately.
			assertRows("[已接种, 已接种, 已接种, 已接种, 未接种]", list(offline), R.id.vaccine_list_status);
			for (int i = 0; i < 20 && !"服务器连接失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
				StandIn.settle();
			}
			assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
		// a phone without the copy gets the schedule the server kept
		DbOpenHelper.getInstance(vaccines).getWritableDatabase().delete(VaccineDao.TABLE_NAME, null, null);
		vaccines = open(NewContainerActivity.class, new Intent(vaccines, NewContainerActivity.class).putExtra("type",
				"fragmentvaccinelist"));
		assertRows("[已接种, 已接种, 已接种, 已接种, 未接种]", list(vaccines), R.id.vaccine_list_status);
	}
}
