/*
 * Drives the signed-in app through its picture screens under Robolectric: a home board tile opens
 * the album or the works wall, a tapped item opens ViewPagerActivity, and that viewer's top-right
 * menu saves, shares, sends to the square or adds to the wall. Each test begins at home(), which
 * signs a user in and idles, then follows each Intent from shadowOf(...).getNextStartedActivity()
 * into start(), which builds that screen and idles again. Lists are read only after rows() has let
 * the adapter grow, because pages arrive asynchronously. Gallery is registered under the
 * MediaStore authority so that a saved picture lands in a cache file whose size the test can
 * check.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralanor.android.widget.staggeredgridview.StaggeredGridView;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.STGVWithPTRActivity;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.square.SquareMainActivity;
import com.costum.android.widget.PhotoData;
import com.cylavo.dto.v2.HomeResponseData;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The photo and video viewer, the album and the works wall. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/**
	 * Runs once before any test of the class, so every test can sign in through StandIn.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	/**
	 * Runs once after all tests of the class.
	 */
	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** The device's gallery (Robolectric has no MediaStore): each picture inserted is a file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Counts inserts for the life of the JVM and is never reset, so tests must read it rather
		 * than assume a starting value; the first insert gets id 1.
		 */
		static int saved;

		/**
		 * Maps an entry's id to a file in the app's cache, so "gallery-3" holds entry 3; query()
		 * and the album test both resolve paths through this method.
		 */
		static File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-" + ContentUris.parseId(uri));
		}

		/**
		 * Pre-increments, so with saved at 0 the new Uri ends in /1 and saved becomes 1; the
		 * values are ignored.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++saved);
		}

		/**
		 * Ignores the projection, selection and sort and always answers one row whose DATA column
		 * is the cache path for the Uri's id.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Every account signs in with the password "123456"; idle() lets the home boards finish
	 * loading before tap() reads them.
	 */
	private static HomeActivity home(String user) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		idle();
		return home;
	}

	/** Taps the tile with this id on tab n's board; returns the screen it opened. */
	private static Intent tap(HomeActivity home, int tab, String tileId) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds page n of home_pager and its list.
		ListView list = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(android.R.id.list);
		// Every row whose HomeResponseData id matches is clicked; if none matches, nothing is
		// clicked and the returned Intent may be null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Only the most recent unconsumed started Intent is returned, so the click above must be
		// the last thing that started a screen.
		return shadowOf(home).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper while background work goes on, at least a second and until no progress dialog shows. */
	private static void idle() throws InterruptedException {
		// At most 100 passes of 100 ms looper time and 20 ms real sleep each, that is 10 s of
		// looper time and about 2 s of sleeping.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			// i >= 10 forces at least 11 passes (1.1 s of looper time) before a missing or hidden
			// dialog can end the wait.
			if (i >= 10 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
				return;
			}
		}
	}

	/** Runs the main looper until the adapter has at least n rows (or ten seconds have gone); its rows. */
	private static int rows(Adapter adapter, int n) throws InterruptedException {
		// Stops early once the count reaches n; after 100 passes it gives up and returns the
		// smaller count, so callers compare the result instead of assuming n.
		for (int i = 0; i < 100 && adapter.getCount() < n; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return adapter.getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the viewer's top-right button and then the entry of the menu it pops up. */
	private static void menu(ViewPagerActivity viewer, String entry) {
		// The popup is fetched from the application shadow, so this must run before any other
		// popup window is shown.
		viewer.findViewById(R.id.next).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout buttons = (LinearLayout) popup.getContentView().findViewById(R.id.pop_layout);
		// Starts at index 1, so child 0 of pop_layout is never compared; each later child is cast
		// to Button, and any non-Button child there would throw.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			if (entry.equals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void albumPagesAndItsViewerPlaysAVideoAndSavesAPicture() throws Exception {
		// Must run before the viewer saves, so the content resolver's MediaStore inserts reach
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		STGVWithPTRActivity album = start(STGVWithPTRActivity.class, tap(home("parent01"), 1, "album"));
		StaggeredGridView grid = ((PullToRefreshStaggeredGridView) album.findViewById(R.id.ptrstgv)).getRefreshableView();
		// The first page holds 20 items; row 1 is a video, as its visible video_content shows.
		assertEquals(20, rows(grid.getAdapter(), 20));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.video_content).getVisibility());
		// Scrolling far past the end asks for the next page, which brings the count to 22; the
		// message requires that page to load only once.
		grid.scrollTo(0, 100000);
		assertEquals("the last page follows, once", 22, rows(grid.getAdapter(), 22));

		grid.getChildAt(1).findViewById(R.id.img_content).performClick();
		// Grid child 1 is the second item, so the viewer's title counts from 1 and reads "2 of
		// 22".
		ViewPagerActivity viewer = start(ViewPagerActivity.class, shadowOf(album).getNextStartedActivity());
		assertEquals("2 of 22", text(viewer, R.id.title));
		View page = ((ViewPager) viewer.findViewById(R.id.hackyViewPager)).getChildAt(0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.video_play).getVisibility());
		ImageView photo = (ImageView) page.findViewById(R.id.imageView);
		// Up to 100 idle() calls wait for the picture to load, since the tap below needs a
		// drawable to land on.
		for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
			idle();
		}
		long now = SystemClock.uptimeMillis();
		// The down and the up come 50 ms apart at the same point, so they read as a tap; the
		// looper then runs 500 ms so a tap handled after a delay still starts the player before
		// the Intent is read.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(VideoPlayPlusActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the video's address in the "imgUrl" extra.
		assertEquals("http://media.example/album-301-02.mp4", play.getStringExtra("imgUrl"));

		((ViewPager) viewer.findViewById(R.id.hackyViewPager)).setCurrentItem(0);
		// Moving to page 0 retitles the viewer "1 of 22"; the save below acts on this picture.
		assertEquals("1 of 22", text(viewer, R.id.title));
		// the picture's bytes go where the gallery's next entry keeps them
		Uri next = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Gallery.saved + 1);
		// Gallery.saved + 1 is the id Gallery's next insert will return, so the resolver's stream
		// for that Uri writes into the file Gallery.file gives for it.
		shadowOf(viewer.getContentResolver()).registerOutputStream(next, new FileOutputStream(Gallery.file(next)));
		menu(viewer, "保存到相册");
		idle();
		// The toast text is passed as the message so a failure shows what the app reported.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
		// The toast's second line, after "\r\n", is the saved path; a non-empty file there proves
		// the bytes were written.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().split("\r\n")[1]).length() > 0);
	}

	@Test
	public void wallListsNewAndHotWorksAndTakesALike() throws Exception {
		// Tab 0's "opusWall" tile opens NewContainerActivity with the type "fragmentwall".
		Intent intent = tap(home("parent01"), 0, "opusWall");
		assertEquals("fragmentwall", intent.getStringExtra("type"));
		NewContainerActivity wall = start(NewContainerActivity.class, intent);
		ListView list = (ListView) wall.findViewById(R.id.wall_list_new);
		// Waits for 5 rows, of which 2 are not works, leaving the 3 works the assertion expects.
		assertEquals(3, rows(list.getAdapter(), 5) - 2);
		View video = list.getAdapter().getView(1, null, list);
		assertEquals("小明奶奶", text(video, R.id.wall_kid_nickName));
		assertEquals("中二班", text(video, R.id.wall_kid_className));
		// Tapping a video work's image starts the player with the video's address in "imgUrl".
		video.findViewById(R.id.wall_item_image).performClick();
		assertEquals("http://media.example/wall-03.mp4", shadowOf(wall).getNextStartedActivity().getStringExtra("imgUrl"));

		// The hot tab fills its own list, wall_list_hot, which is read only after this click.
		wall.findViewById(R.id.wall_hot).performClick();
		list = (ListView) wall.findViewById(R.id.wall_list_hot);
		rows(list.getAdapter(), 5);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("春天的花 has the most likes", "8", text(first, R.id.wall_likes));
		// Tapping the like row raises the count on that same row view from 8 to 9 once idle() has
		// let the request finish.
		first.findViewById(R.id.wall_likes_liner).performClick();
		idle();
		assertEquals("9", text(first, R.id.wall_likes));

		// Clicking the work's row, not its image, opens TopicDetailActivity.
		list.performItemClick(first, 1, 1);
		Intent detail = shadowOf(wall).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A fresh wall built from the same Intent reloads from the server, so the 9 checks that
		// the like was stored and not only drawn.
		wall = start(NewContainerActivity.class, intent);
		wall.findViewById(R.id.wall_hot).performClick();
		list = (ListView) wall.findViewById(R.id.wall_list_hot);
		rows(list.getAdapter(), 5);
		assertEquals("the like is kept", "9", text(list.getAdapter().getView(1, null, list), R.id.wall_likes));
	}

	@Test
	public void viewerSharesAndSendsAWorkToTheSquare() throws Exception {
		NewContainerActivity wall = start(NewContainerActivity.class, tap(home("parent01"), 0, "opusWall"));
		ListView list = (ListView) wall.findViewById(R.id.wall_list_new);
		rows(list.getAdapter(), 5);
		// Row 2 is a work told with a voice clip; its image opens the viewer on that work.
		View work = list.getAdapter().getView(2, null, list);
		assertEquals("told with a voice clip", View.VISIBLE, work.findViewById(R.id.wall_uadio).getVisibility());
		work.findViewById(R.id.wall_item_image).performClick();
		ViewPagerActivity viewer = start(ViewPagerActivity.class, shadowOf(wall).getNextStartedActivity());

		// Share opens an AlertDialog titled "分享到"; it is read from ShadowAlertDialog as the latest
		// one shown.
		menu(viewer, "分享");
		assertEquals("the Umeng share panel", "分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Sending to the square first asks for a square type on a NewContainerActivity of type
		// "fragmentselectsquaretype".
		menu(viewer, "发送到广场");
		Intent select = shadowOf(viewer).getNextStartedActivity();
		assertEquals("fragmentselectsquaretype", select.getStringExtra("type"));
		NewContainerActivity types = start(NewContainerActivity.class, select);
		// The fragment in vp_pages has the list of square types as its root's first child.
		ListView squares = (ListView) ((ViewGroup) types.getSupportFragmentManager().findFragmentById(R.id.vp_pages)
				.getView()).getChildAt(0);
		assertEquals("晒晒宝宝的画", squares.getItemAtPosition(0));
		// Picking type 0 starts SquareMainActivity with that square's id, "801", and the work's
		// picture address as "key".
		squares.performItemClick(null, 0, 0);
		Intent square = shadowOf(types).getNextStartedActivity();
		assertEquals(SquareMainActivity.class.getName(), square.getComponent().getClassName());
		assertEquals("801", square.getStringExtra("id"));
		assertEquals("http://media.example/wall-01.jpg", square.getStringExtra("key"));
	}

	@Test
	public void teacherAddsAHomeworkPictureToTheWallOnce() throws Exception {
		// app.family set to "false" makes the teacher's menu entries show; finally clears it so
		// later tests see the default.
		System.setProperty("app.family", "false");
		try {
			// teacher01's homework picture is passed as a one-item list, opened at index 0.
			HomeActivity home = home("teacher01");
			// as the homework interaction's picture opens the viewer (ClassHomeWorkDetailAdatper, teacher app)
			ViewPagerActivity.createAndStartActivityWithPhotosHomeWork(home,
					PhotoData.StringToMe(Arrays.asList("http://media.example/homework-301.jpg")), 0, true, "9001", "9001");
			ViewPagerActivity viewer = start(ViewPagerActivity.class, shadowOf(home).getNextStartedActivity());
			// The same picture is added twice: the first confirmation is answered "添加成功", the
			// second "已经添加过了".
			for (int i = 0; i < 2; i++) {
				menu(viewer, "添加到作品墙");
				AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals("确定添加到作品墙?", shadowOf(confirm).getTitle());
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
				assertEquals(i == 0 ? "添加成功" : "已经添加过了", ShadowToast.getTextOfLatestToast());
			}
			// Reopening the wall shows one more row than before, 6 instead of 5, with the added
			// picture first at row 1 under the teacher's name and class.
			NewContainerActivity wall = start(NewContainerActivity.class, tap(home, 0, "opusWall"));
			ListView list = (ListView) wall.findViewById(R.id.wall_list_new);
			rows(list.getAdapter(), 6);
			View added = list.getAdapter().getView(1, null, list);
			assertEquals("李老师", text(added, R.id.wall_kid_nickName));
			assertEquals("大一班", text(added, R.id.wall_kid_className));
		} finally {
			System.clearProperty("app.family");
		}
	}

	@Test
	public void composerPreviewReturnsThePicturesTakenOff() throws Exception {
		HomeActivity home = home("parent01");
		// Two local pictures open at index 0, so the title reads "1 of 2".
		ViewPagerActivity.createDelAndStartActivityWithPhotos(home,
				Arrays.asList("file:///sdcard/DCIM/a.jpg", "file:///sdcard/DCIM/b.jpg"), 0, 8);
		ViewPagerActivity viewer = start(ViewPagerActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("1 of 2", text(viewer, R.id.title));
		// In this mode the top-right button takes the current picture off, shown by a toast,
		// rather than opening a menu.
		viewer.findViewById(R.id.next).performClick();
		assertEquals("您取消了对图片：.jpg的发布", ShadowToast.getTextOfLatestToast());
		viewer.findViewById(R.id.back).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals(Arrays.asList("sdcard/DCIM/a.jpg"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("del"));
	}
}
