/*
 * Drives the home screen through Robolectric against the server that StandIn starts once for the
 * whole class, signing in as seeded users and reading the views of the three tabs. Each test
 * builds HomeActivity from the intent StandIn.signIn returns and calls StandIn.settle() before
 * reading any view. Tabs are found by the tag the pager gives its fragments. Taps on the header,
 * the public grid and the school row are checked through the intent the activity starts next. Some
 * of those intents are then built into a NewContainerActivity so its list can be read. Tests that
 * change the server's store or the api.url property put them back in finally blocks, because every
 * test in the class shares the one server.
 */
package com.bralanor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.home.activity.fragment.HomeCylavoFragment;
import com.bralanor.square.SquareMainActivity;
import com.costum.android.widget.AutoListView;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.pay.view.MyGifView;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The home header's messages and daily tasks, the public board, nearby kindergartens. */
@RunWith(RobolectricTestRunner.class)
public class HomeBoardsTest {

	/**
	 * The server is started once for the class, not once per test, so a change one test makes to
	 * its store is seen by every later test unless that test undoes it.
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
	 * Runs HomeActivity through setup (create, start, resume) with this user's sign-in intent,
	 * then calls StandIn.settle() before returning, so callers read views only after that.
	 */
	private static HomeActivity home(String user) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		return home;
	}

	private static Fragment tab(HomeActivity home, int n) {
		// This is the tag form FragmentPagerAdapter gives the fragments it adds, so n is the tab's
		// position, 0 being the first. findFragmentByTag returns null when no fragment has that
		// tag.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + n);
	}

	/** The header of the first tab's board (row 1, after the list's pull-to-refresh row). */
	private static View header(HomeActivity home) {
		ListView board = (ListView) tab(home, 0).getView().findViewById(android.R.id.list);
		// Asks the adapter for a fresh view of position 1 rather than a laid-out child, so the
		// header can be read whether or not the list has laid it out.
		return board.getAdapter().getView(1, null, board);
	}

	private static NewContainerActivity open(Intent intent) throws Exception {
		NewContainerActivity screen = Robolectric.buildActivity(NewContainerActivity.class, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The rows of a list, without its pull-to-refresh header and load-more footer. */
	private static int rows(ListView list) {
		// Unwrapping the HeaderViewListAdapter leaves the header and footer out of the count. The
		// cast assumes the list has header or footer views, because only then does ListView wrap
		// its adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls to the last row and lets the list come to rest there, as a user's fling does. */
	private static void scrollToEnd(ListView list) {
		// getCount() includes the header and the footer, so count minus 2 is the last data row.
		// For example, a header, 20 rows and a footer give a count of 22, and this selects
		// position 20.
		list.setSelection(list.getCount() - 2);
		// Measuring and laying out at the list's current size applies the selection to the visible
		// positions before the scroll state is reported.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		// After the layout, the list, which is its own OnScrollListener, is told the scroll has
		// come to rest. The paging test expects the next page to load after this.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps the tile with this id; returns the screen it opened, or null. */
	private static Intent tap(HomeActivity home, AdapterView<?> grid, String tileId) {
		// Each item is cast to HomeResponseData and its id compared with tileId. Only the first
		// match is clicked. Null comes back when no tile has the id or when the click started
		// nothing.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (tileId.equals(((HomeResponseData) grid.getItemAtPosition(i)).getId())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				// getNextStartedActivity removes the intent it returns, so repeated taps in one
				// test each read their own intent.
				return shadowOf(home).getNextStartedActivity();
			}
		}
		return null;
	}

	@Test
	public void headerShowsNewMessagesAndOpensThemAndTheDailyTasks() throws Exception {
		HomeActivity home = home("parent01");
		View header = header(home);
		assertEquals(View.VISIBLE, header.getVisibility());
		// Both counts are the header figures for parent01 as the server holds them. The message
		// list opened below must hold the same two rows.
		assertEquals("2", text(header, R.id.news_message_count));
		assertEquals("4", text(header, R.id.communicate_count));

		header.findViewById(R.id.news_message).performClick();
		// The header's message tap opens the shared container screen, and the type extra selects
		// the message list.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("message", intent.getStringExtra("type"));
		ListView list = (ListView) open(intent).findViewById(android.R.id.list);
		assertEquals(2, rows(list));
		// Adapter position 1 is the first data row, after the pull-to-refresh header.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("李老师评论了您的动态：小明今天表现很棒！", text(newest, R.id.txt_message_contents));
		assertFalse(text(newest, R.id.txt_post_date_time).isEmpty());

		header.findViewById(R.id.communicate).performClick();
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("weburl").contains("pointsdailytask"));
		// Opening the daily tasks must also reach the server: after settling, the store's login
		// record for parent01 shows pointsRead, even though the web screen itself is never built.
		StandIn.settle();
		assertTrue(StandIn.server.getStore().findLogin("parent01").pointsRead);
	}

	@Test
	public void messageListIsEmptyThenRefreshesAndPagesOn() throws Exception {
		HomeActivity home = home("mother01");
		// mother01 has no new messages, so the header hides the count view instead of showing
		// zero.
		assertEquals(View.GONE, header(home).findViewById(R.id.news_message_count).getVisibility());
		// The message screen is opened directly, with the same type extra that the header tap
		// uses.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewContainerActivity.class)
				.putExtra("type", "message").putExtra("title", "消息");
		NewContainerActivity screen = open(intent);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(0, rows(list));
		assertEquals("暂无新消息", text(screen.getWindow().getDecorView(), android.R.id.empty));

		Store store = StandIn.server.getStore();
		// Twenty-five messages, with ids 9001 to 9025, go into the store after the screen has
		// loaded, so the list still shows none until onRefresh. The assertions then expect a first
		// page of 20 and, once scrolled to the end, all 25.
		for (int i = 1; i <= 25; i++) {
			JsonObject moment = new JsonObject();
			moment.addProperty("id", String.valueOf(9000 + i));
			moment.addProperty("content", "消息" + i);
			store.addMessage(402, moment);
		}
		((AutoListView) list).onRefresh();
		StandIn.settle();
		assertEquals(20, rows(list));
		scrollToEnd(list);
		StandIn.settle();
		assertEquals(25, rows(list));
	}

	@Test
	public void publicBoardTilesOpenTheirScreens() throws Exception {
		HomeActivity home = home("parent01");
		// Position 2 is the third tab, the public board.
		Fragment board = tab(home, 2);
		assertTrue(board instanceof HomeCylavoFragment);
		GridView grid = (GridView) board.getView().findViewById(R.id.cylavo_gridview);
		assertEquals("the school row is the header, not a tile", 7, grid.getAdapter().getCount());
		assertEquals("育儿知识", text(grid.getAdapter().getView(0, null, grid), R.id.menu_scrollview_text));

		// tap returns null for an unknown id, so a missing tile fails at the next line with a
		// NullPointerException rather than an assertion message.
		Intent mall = tap(home, grid, "Mall");
		// The token placeholder reaches the intent unreplaced, as the board's data holds it.
		assertEquals("http://mall.example/mobile/index?token={token}", mall.getStringExtra("weburl"));
		assertEquals("童桥商城", mall.getStringExtra("title"));
		Intent club = tap(home, grid, "61club");
		assertEquals(ChildMainActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("fragmentparentchildtabloid", club.getStringExtra("modle"));
		assertEquals(WebViewActivity.class.getName(), tap(home, grid, "commonWeal").getComponent().getClassName());
		assertEquals("http://www.parent-class.example/list?token={token}",
				tap(home, grid, "parentClass").getStringExtra("weburl"));
		assertEquals(SquareMainActivity.class.getName(), tap(home, grid, "plazaActivity").getComponent().getClassName());
	}

	@Test
	public void publicBoardShowsTheCacheThenTheNetworksAnswer() throws Exception {
		// Later builds in this test pass no sign-in intent, so they depend on the state this first
		// sign-in leaves.
		home("parent01");
		// Removing the tile at index 8 from the store makes the next network answer one tile
		// shorter than the board loaded above. The finally block adds it back at the end of the
		// list, not at its old index.
		Store.Tile last = StandIn.server.getStore().board("public").remove(8);
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			StandIn.settle();
			GridView grid = (GridView) tab(home, 2).getView().findViewById(R.id.cylavo_gridview);
			// Six tiles, one fewer than the seven of a full board, shows that the fresh network
			// answer replaced what was shown before.
			assertEquals(6, grid.getAdapter().getCount());
		} finally {
			StandIn.server.getStore().board("public").add(last);
		}
		// With api.url pointing at port 1 on localhost, the board request is expected to fail, so
		// the six tiles can only come from the answer the previous build kept.
		System.setProperty("api.url", "http://localhost:1");
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			StandIn.settle();
			GridView grid = (GridView) tab(home, 2).getView().findViewById(R.id.cylavo_gridview);
			assertEquals("the last answer, kept", 6, grid.getAdapter().getCount());
		} finally {
			// Restores api.url to the running server's port inside finally, so a failed assertion
			// does not leave later tests unable to reach the server.
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}

	@Test
	public void schoolHeaderOpensTheSchoolsBoard() throws Exception {
		HomeActivity home = home("parent01");
		View board = tab(home, 2).getView();
		// parent01 belongs to a school, so the board's header row shows that school's name.
		assertEquals("阳光幼儿园", text(board, R.id.fragment_name));
		board.findViewById(R.id.fragment_name_liner).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("homeShool", intent.getStringExtra("type"));
		ListView list = (ListView) open(intent).findViewById(android.R.id.list);
		// Item 0 of the wrapped adapter is the first entry of the school's board, with the
		// pull-to-refresh header left out.
		HomeResponseData first = (HomeResponseData) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
		assertEquals("校园动态", first.getDisplayName());
	}

	@Test
	public void withoutASchoolTheHeaderListsNearbyKindergartensOnceLocated() throws Exception {
		// parent02 has no school, so the header row offers nearby kindergartens instead.
		HomeActivity home = home("parent02");
		View board = tab(home, 2).getView();
		assertEquals("附近幼儿园", text(board, R.id.fragment_name));
		ShadowLocationManager location = shadowOf(
				(LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// With both the GPS and the network provider off, no location can be had, so the tap only
		// shows a toast and starts nothing.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		board.findViewById(R.id.fragment_name_liner).performClick();
		assertEquals("获取地理位置失败，不能查看附近幼儿园列表", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Only the network provider comes back, with a simulated fix. The next tap passes that fix
		// on as the loc extra, in latitude, longitude order.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		location.simulateLocation(fix);
		board.findViewById(R.id.fragment_name_liner).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("shoolslist", intent.getStringExtra("type"));
		assertArrayEquals(new double[] { 39.91, 116.40 }, intent.getDoubleArrayExtra("loc"), 0.0001);
		// This screen's list uses the id medicine_list, not android.R.id.list.
		ListView list = (ListView) open(intent).findViewById(R.id.medicine_list);
		assertEquals(3, rows(list));
		// the answer's task of 3 points shows as the points picture
		assertTrue(ShadowToast.getLatestToast().getView().findViewById(R.id.iv) instanceof MyGifView);

		// The same intent is reused with other coordinates, for which the server finds no
		// kindergarten. The list is left with zero rows and a toast explains why.
		intent.putExtra("loc", new double[] { -33.9, 18.4 });
		assertEquals(0, rows((ListView) open(intent).findViewById(R.id.medicine_list)));
		assertEquals("附近没有找到幼儿园", ShadowToast.getTextOfLatestToast());
	}
}
