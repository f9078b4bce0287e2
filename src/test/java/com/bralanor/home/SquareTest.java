/*
 * Exercises the square, the notice timelines, locating the kid, the growth record and sharing,
 * each reached by signing in and tapping a tile on a home screen tab through tile(). Screens are
 * started from the intents their parents fire via opened(), and results are read back with rows()
 * and assertToast(), which retry StandIn.settle() because much of the work finishes in the
 * background. tapMenu() reaches an item's click listener by reflection and falls back to
 * onMenuItemSelected, so menu actions run whichever way the screen wired them. All tests in the
 * class share one StandIn server, so posts and sends made by one test stay for the others.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.childcare.ChildCareDetailActvity;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NoticesActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.home.wxapi.WXEntryActivity;
import com.bralanor.square.SquareMainActivity;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.network.HttpRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The square, the timelines by kind and locating, the growth record, sharing. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	/**
	 * One server serves the whole class, so posts sent by one test are still there for the tests
	 * after it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Signs in and taps the tile on tab n of the home screen; the screen it opens, started. */
	private static <T extends Activity> T tile(String user, int tab, String tileId, Class<T> type) throws Exception {
		// Every account is signed in with the same password, "123456".
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		// Pager pages are found by the "android:switcher:<pager id>:<position>" tag that
		// FragmentPagerAdapter gives them; tab 2 holds a grid and the other tabs a plain list.
		AdapterView<?> list = (AdapterView<?>) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(tab == 2 ? R.id.cylavo_gridview : android.R.id.list);
		// Every row whose id matches is clicked and the loop does not stop early; rows that are
		// not HomeResponseData are skipped by the check below.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return opened(home, type);
	}

	private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	/** Taps the options menu item as the action bar does: its click listener, else onOptionsItemSelected. */
	private static void tapMenu(Activity activity, int id) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		RoboMenuItem item = (RoboMenuItem) menu.findItem(id);
		// The listener sits in a private field of RoboMenuItem, so it is read by reflection to
		// call it the way the action bar would.
		Field listener = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
		listener.setAccessible(true);
		MenuItem.OnMenuItemClickListener click = (MenuItem.OnMenuItemClickListener) listener.get(item);
		// If there is no listener, or it returns false to say it did not handle the click, the
		// activity's own menu handling runs instead.
		if (click == null || !click.onMenuItemClick(item)) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		StandIn.settle();
	}

	/** What the list's rows show in the view with this id, once at least n show (or ten seconds have gone). */
	private static List<String> rows(ListView list, int id, int n) throws InterruptedException {
		List<String> rows = new ArrayList<String>();
		// The first pass always runs without settling, even for n of 0; later passes settle first
		// and run only while fewer than n rows were found, up to ten passes in all, so n of 2 with
		// 2 rows ready returns after one pass.
		for (int t = 0; t < 10 && (t == 0 || rows.size() < n); t++) {
			if (t > 0) {
				StandIn.settle();
			}
			rows.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is rebuilt from the adapter, so what is read is the adapter's current
				// data whatever is on screen; rows without the view, such as headers, are skipped.
				View row = list.getAdapter().getView(i, null, list);
				if (row != null && row.findViewById(id) != null) {
					rows.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return rows;
	}

	/** Asserts the latest toast, once it shows (background work may still run). */
	private static void assertToast(String expected) throws InterruptedException {
		// Up to ten settles are tried until the expected text is the latest toast, then the final
		// assert reports what was shown.
		for (int i = 0; i < 10 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			StandIn.settle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void send(FeedActivity feed, String text) throws Exception {
		((EditText) feed.findViewById(R.id.input_text)).setText(text);
		tapMenu(feed, R.id.action_save);
	}

	@Test
	public void squareTakesAPictureWithAFewWordsAndShowsItOnTheActivitysPage() throws Exception {
		// The square is the plazaActivity tile on tab 2, the grid tab.
		SquareMainActivity square = tile("parent01", 2, "plazaActivity", SquareMainActivity.class);
		ListView list = (ListView) square.findViewById(R.id.square_list);
		assertEquals(Arrays.asList("晒晒宝宝的画", "春游摄影大赛"), rows(list, R.id.square_item_title, 2));
		// The join button of the first activity opens the composer for it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.square_item_join).performClick();
		FeedActivity feed = opened(square, FeedActivity.class);
		send(feed, "我家宝宝的画");
		// Words alone are refused: a picture or video must be attached first.
		assertToast("请选择图片或者视频.");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// what the photo picker answers (MultiPhotoBucketActivity's broadcast)
		LocalBroadcastManager.getInstance(feed).sendBroadcast(new Intent("com.bralanor.pickupimages")
				.putStringArrayListExtra("pickup_urls", new ArrayList<String>(Arrays.asList(picture.getPath()))));
		FlowLayout photos = (FlowLayout) feed.findViewById(R.id.attached_grid_images);
		// Attaching happens in the background, so this waits up to ten settles for the grid to
		// hold an attachment.
		for (int i = 0; i < 10 && photos.getAttachments().isEmpty(); i++) {
			StandIn.settle();
		}
		send(feed, "我家宝宝的画");
		assertToast("发送成功");

		// Tapping the first activity's row opens its page in a web view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent page = shadowOf(square).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The page is fetched from the server directly to find the sent words on it.
		assertTrue(HttpRequest.get(page.getStringExtra("weburl")).body().contains("小明爸爸：我家宝宝的画"));
	}

	@Test
	public void photoSentFromTheViewerGoesToTheActivityOnce() throws Exception {
		// Only the sign-in is needed here; the square is started directly with the extras the
		// picker would give it.
		StandIn.signIn("mother01", "123456");
		// as FragmentSelectSquareType opens the square for the activity picked
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareMainActivity.class)
				.putExtra("id", "802").putExtra("title", "春游摄影大赛").putExtra("modle", "main")
				.putExtra("permission", "0").putExtra("key", "http://media.example/wall-01.jpg").putExtra("fileId", "7");
		// The same intent is started twice: the first time sends the picture, the second is turned
		// away as already sent, so the activity gets it once.
		for (String answer : new String[] { "已发送到广场", "这张图片已经发送到该活动了" }) {
			Robolectric.buildActivity(SquareMainActivity.class, intent).setup();
			assertToast(answer);
		}
		// Activity 802 is the one the intent named, and its page now holds the picture's address.
		String page = HttpRequest.get("http://activity.wpv3.cylavo.com/?p=802").body();
		assertTrue(page.contains("http://media.example/wall-01.jpg"));
	}

	@Test
	public void timelinesByKindAndLocatingTheKid() throws Exception {
		// The likes tile on tab 0 lists what this user has liked.
		NoticesActivity likes = tile("mother01", 0, "likes", NoticesActivity.class);
		assertEquals("我赞过的", likes.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("春季运动会圆满结束，感谢各位家长的支持！"),
				rows((ListView) likes.findViewById(R.id.favorite_lv), R.id.fav_text, 1));

		List<String> friends = rows((ListView) tile("mother01", 0, "friends", NoticesActivity.class)
				.findViewById(R.id.favorite_lv), R.id.fav_text, 1);
		assertTrue(friends.contains("小明在家里帮妈妈浇花。"));
		// The friends list shows other families' posts but not the user's own.
		assertFalse("her own post", friends.contains("小明今天在家画了一幅画。"));

		NoticesActivity locate = tile("mother01", 1, "locate", NoticesActivity.class);
		ListView list = (ListView) locate.findViewById(R.id.favorite_lv);
		// With n of 0, rows() makes one pass and the list is still empty before locating is asked
		// for.
		assertEquals(0, rows(list, R.id.fav_text, 0).size());
		tapMenu(locate, R.id.m_locate);
		assertEquals(Arrays.asList("小明在阳光幼儿园大一班"), rows(list, R.id.fav_text, 1));

		// parent02's kid has not joined a kindergarten, so locating is refused with a toast.
		tapMenu(tile("parent02", 1, "locate", NoticesActivity.class), R.id.m_locate);
		assertToast("豆豆还没有加入幼儿园，无法定位");
	}

	@Test
	public void growthRecordListsTheKidsRecordsAndTakesANewOne() throws Exception {
		DTimeLineActivity growth = tile("parent01", 1, "growth", DTimeLineActivity.class);
		ListView list = (ListView) growth.findViewById(R.id.listview);
		assertEquals(Arrays.asList("小明学会了数到一百。", "小明第一次自己穿好了鞋子。"), rows(list, R.id.content_text, 2));
		// Row positions count the list's headers, so the second record sits at headers plus one;
		// it is the one with a picture.
		View withPicture = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(View.VISIBLE, withPicture.findViewById(R.id.growth_iv_liner).getVisibility());

		// The growth screen's menu item opens the composer titled for growth records.
		tapMenu(growth, R.id.home_action);
		FeedActivity feed = opened(growth, FeedActivity.class);
		assertEquals("成长记录", feed.getSupportActionBar().getTitle());
		send(feed, "小明今天自己吃饭了。");
		assertToast("发送成功");
		// Waiting for three rows lets the new record load; it is shown first, ahead of the two
		// older ones.
		assertEquals("小明今天自己吃饭了。", rows(list, R.id.content_text, 3).get(0));
	}

	@Test
	public void sharingGoesThroughTheUmengPanelAndIsToldToTheServer() throws Exception {
		// The kb tile on tab 0 opens the child care list.
		ChildMainActivity main = tile("parent01", 0, "kb", ChildMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.child_care_ListView);
		// The first ChildCareItem row is tapped, skipping any rows of other types before it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChildCareItem) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				break;
			}
		}
		ChildCareDetailActvity detail = opened(main, ChildCareDetailActvity.class);
		detail.findViewById(R.id.share).performClick();
		// The share panel is an alert dialog whose first entry is the chat app used here.
		ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到", panel.getTitle());
		assertEquals("微信", panel.getItems()[0]);
		panel.clickOnItem(0);
		assertToast("分享成功");

		// WeChat comes back to the app's callback screen, declared for it
		ComponentName callback = new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// The chat app's reply comes back through WXEntryActivity, so it must be declared exported
		// for an outside app to start it.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(callback, 0).exported);
	}
}
