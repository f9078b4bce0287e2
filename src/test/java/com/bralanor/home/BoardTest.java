/*
 * Drives the signed-in home screen under Robolectric and checks its tile boards. It checks which
 * screen and extras each tile's tap starts, the unread count on the im tile after a chat message
 * arrives, and that a tile still opens when the API URL points at an unreachable port. StandIn is
 * started once for the class. Each test builds a HomeActivity from the intent StandIn.signIn
 * returns and calls StandIn.settle() before reading the boards. A board is found by its ViewPager
 * fragment tag, and a tile is found by its HomeResponseData id and clicked through the list
 * adapter.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.HomeWorkActivity;
import com.bralanor.home.activity.STGVWithPTRActivity;
import com.bralanor.recipe.RecipeMenuActivity;
import com.cylavo.dto.v2.HomeResponseData;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home boards (HomeConversaionFragment on HomeFragment): tiles, their routes, the cache. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/**
	 * Signs in as parent01 and runs the home screen through setup(). StandIn.settle() runs before
	 * returning, so callers read the boards only after it.
	 */
	private static HomeActivity home() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn("parent01", "123456")).setup().get();
		StandIn.settle();
		return home;
	}

	/** The list of tab n's board. */
	private static ListView board(HomeActivity home, int tab) {
		// The tag format android:switcher:<pager id>:<position> is the one FragmentPagerAdapter
		// gives its pages, so tab 0 is the first page; if that page's fragment has no view,
		// getView() returns null and the chained call throws.
		return (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(android.R.id.list);
	}

	/** The list position of the tile with this id, or -1. */
	private static int find(ListView list, String tileId) {
		// Positions whose item is not a HomeResponseData are skipped, and the first matching id
		// wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the tile with this id on the board; returns the screen it opened, or null. */
	private static Intent tap(HomeActivity home, ListView list, String tileId) {
		int i = find(list, tileId);
		if (i < 0) {
			return null;
		}
		// The row view is built fresh from the adapter, so the click works even for a tile with no
		// laid-out child; the position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// getNextStartedActivity takes the next intent off the shadow's queue, so each tap's
		// intent is read once; it is null when the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		ListView main = board(home, 0);
		Intent notice = tap(home, main, "notice");
		assertEquals(DTimeLineActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("notice", notice.getStringExtra("objectType"));
		Intent timeline = tap(home, main, "schoolTimeline");
		assertEquals("/timeline/100?last={last}&size={size}", timeline.getStringExtra("url"));
		Intent recipe = tap(home, main, "recipe");
		assertEquals(RecipeMenuActivity.class.getName(), recipe.getComponent().getClassName());
		assertEquals("201", recipe.getStringExtra("classId"));
		// The im tile is told apart by its modle extra rather than by its target class.
		assertEquals("chat_history", tap(home, main, "im").getStringExtra("modle"));

		ListView baby = board(home, 1);
		assertEquals(STGVWithPTRActivity.class.getName(), tap(home, baby, "album").getComponent().getClassName());
		assertEquals(HomeWorkActivity.class.getName(), tap(home, baby, "homework").getComponent().getClassName());
		assertEquals("fragmentvaccinelist", tap(home, baby, "vaccine").getStringExtra("type"));
		// tap returns null only when no row carries that id, so this asserts the tile is absent
		// from the board, not merely inert.
		assertNull("the leading SmartWatch tile is left out", tap(home, baby, "SmartWatch"));
	}

	@Test
	public void chatTileCountsUnreadMessages() throws Exception {
		HomeActivity home = home();
		// A received text from user 410 is delivered while the home screen is up; one unread
		// message should set the im tile's count to the string "1".
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("410");
		message.addBody(new TextMessageBody("明天记得带水杯"));
		EMChatManager.getInstance().deliverMessage(message);
		StandIn.settle();
		ListView main = board(home, 0);
		assertEquals("1", ((HomeResponseData) main.getItemAtPosition(find(main, "im"))).getNewMsgCount());
	}

	@Test
	public void boardShowsTheCachedTilesWhenTheServerFails() throws Exception {
		// The first home() signs in, so the second HomeActivity, built with no sign-in intent,
		// runs after a session and a successful board load exist.
		home();
		// Nothing listens on localhost port 1, so every API call fails; the finally block puts
		// back StandIn's URL so later tests reach the server again.
		System.setProperty("api.url", "http://localhost:1");
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			StandIn.settle();
			ListView main = board(home, 0);
			assertNotNull(tap(home, main, "recipe"));
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}
}
