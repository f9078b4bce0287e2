/*
 * Signs users into the test server and taps tiles on the home board to reach the class timeline
 * and the notices. The tests then check what the rows show and do: likes, replies, profile, photo,
 * video and audio taps, paging, refresh, approving, commenting and deleting in the moment detail,
 * plus the video screen. Each test gets its own server, started in @Before and stopped in @After,
 * so data one test posts or deletes (the 21 posts, a deleted moment) is gone for the next. Screens
 * are built with Robolectric and then given time through StandIn.settle, so background loads post
 * their results before rows are read.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.amr.AmrPlayer;
import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.costum.android.widget.AutoListView;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v2.PostTopicData;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.pay.view.MyGifView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The board timeline, notices and the moment detail; the video screen. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * Rows are found by text prefix. These are a class moment by another user, a moment by
	 * parent01, and one still waiting for approval.
	 */
	private static final String ORIGAMI = "今天大一班的小朋友们学习了折纸。";
	private static final String OWN = "小明在家里帮妈妈浇花。";
	private static final String WAITING = "小明今天在家画了一幅画。";

	/**
	 * A fresh server on a free port for each test. StandIn.start also points the API URL and proxy
	 * properties at it, so it must run before any screen makes a request.
	 */
	@Before
	public void startServer() throws Exception {
		StandIn.start();
	}

	@After
	public void stopServer() {
		StandIn.stop();
	}

	/** Signs in and taps the tile on the board of the home tab; the screen it opens. */
	private static Intent tile(String user, int tab, String tileId) throws Exception {
		// signIn returns the intent the sign-in screen opened, and home is built from it so it
		// carries the same extras. settle then gives the boards time to load.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		// Pager fragments are looked up by the tag FragmentPagerAdapter gives them,
		// android:switcher:<pager id>:<position>. So tab 1 is the pager's second page.
		ListView board = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(android.R.id.list);
		// Items that are not HomeResponseData are skipped. If no tile id matches, nothing is
		// clicked and the returned intent is null.
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object item = board.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				// A fresh row view from the adapter is passed to performItemClick, which hands it,
				// with the position, to the list's item click listener.
				board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * The class timeline is the tile with id classTimeline on tab 1.
	 */
	private static DTimeLineActivity classTimeline(String user) throws Exception {
		return start(DTimeLineActivity.class, tile(user, 1, "classTimeline"));
	}

	/**
	 * setup runs create, start and resume. settle then lets the screen's first load post its rows
	 * before the caller reads them.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	private static AutoListView list(Activity screen, int id) {
		return (AutoListView) screen.findViewById(id);
	}

	/**
	 * Each call inflates a new row from the adapter's current data instead of reading an on-screen
	 * child. That is why a row is fetched again after a refresh.
	 */
	private static View view(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list position whose row's text (fav_text) starts so, or -1. */
	private static int row(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = view(list, i);
			if (row.findViewById(R.id.fav_text) != null && text(row, R.id.fav_text).startsWith(content)) {
				return i;
			}
		}
		return -1;
	}

	/** Without the refresh header and load-more footer. */
	private static int rows(ListView list) {
		// The adapter counts one refresh header and one load-more footer. So 22 adapter items mean
		// 20 rows, and content rows start at position 1.
		return list.getAdapter().getCount() - 2;
	}

	private static Intent next(Activity screen, Class<?> type) {
		// getNextStartedActivity removes the intent from the shadow's queue. Calling next right
		// after each tap ties each intent to the tap that started it.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the row that shows this text; the moment detail it opens. */
	private static TopicDetailActivity open(Activity screen, ListView list, String content) throws Exception {
		// The content must be on the list, because row returns -1 otherwise and that would be
		// passed on as the click position.
		int i = row(list, content);
		list.performItemClick(view(list, i), i, i);
		return start(TopicDetailActivity.class, next(screen, TopicDetailActivity.class));
	}

	private static void confirm() throws Exception {
		// Presses the positive button of the most recently shown AlertDialog, then settles so the
		// request it starts can finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
	}

	@Test
	public void classTimelineLikesAndOpensWhatItsItemsShow() throws Exception {
		DTimeLineActivity screen = classTimeline("parent01");
		AutoListView list = list(screen, R.id.favorite_lv);
		// parent01's class shows 5 rows. WAITING is then checked to have no row at all.
		assertEquals("class 201's moments; the one waiting for approval is left out", 5, rows(list));
		assertEquals(-1, row(list, WAITING));

		int origami = row(list, ORIGAMI);
		View item = view(list, origami);
		// The like is tapped on a detached row view. The count is read back from that same view
		// after settle.
		item.findViewById(R.id.fav_listitem_image_top_like).performClick();
		StandIn.settle();
		assertEquals("1", text(item, R.id.moment_action_like_txt_num));
		// The points toast is recognised by a MyGifView with id iv inside its custom view, not by
		// its text.
		assertTrue("the day's first like earns points", ShadowToast.getLatestToast().getView()
				.findViewById(R.id.iv) instanceof MyGifView);

		// onRefresh reloads from the server, and the row is rebuilt from the adapter so the count
		// comes from the reloaded data.
		list.onRefresh();
		StandIn.settle();
		item = view(list, origami);
		assertEquals("the server keeps the like", "1", text(item, R.id.moment_action_like_txt_num));
		// Once liked, the row's like icon is expected to carry no click listener.
		assertFalse("liked once only", item.findViewById(R.id.fav_listitem_image_top_like).hasOnClickListeners());

		item.findViewById(R.id.fav_listitem_image_top_review).performClick();
		Intent reply = next(screen, FeedActivity.class);
		assertEquals("reply", reply.getStringExtra("moment_type"));
		// The reply screen must receive the id of the item at the same adapter position.
		assertEquals(((TimelineResponseData) list.getItemAtPosition(origami)).getId(), reply.getStringExtra("moment_id"));
		item.findViewById(R.id.fav_avatar).performClick();
		Intent user = next(screen, NewContainerActivity.class);
		assertEquals("user", user.getStringExtra("type"));
		assertEquals("410", user.getStringExtra("key"));
		item.findViewById(R.id.album_img_1).performClick();
		next(screen, ViewPagerActivity.class);

		View video = view(list, row(list, "小朋友们表演"));
		((View) video.findViewById(R.id.image_video).getParent()).performClick();
		assertEquals("http://media.example/moment-song.mp4",
				next(screen, VideoPlayPlusActivity.class).getStringExtra("imgUrl"));

		View audio = view(list, row(list, "午睡后"));
		assertEquals("8\"", text(audio, R.id.fav_icon));
		String clip = "http://media.example/moment-handwork.amr";
		// ShadowMediaPlayer must have media info registered for a data source before it can
		// prepare it. MediaInfo(8000, 0) means an 8000 ms duration and no preparation delay, which
		// matches the 8" label checked above.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(8000, 0));
		audio.findViewById(R.id.fav_icon).performClick();
		// The player gets 300 ms of wall time before its file name and playing state are read.
		Thread.sleep(300);
		assertEquals(clip, AmrPlayer.getInstance().getFileName());
		assertTrue(AmrPlayer.getInstance().isPlaying());
		AmrPlayer.getInstance().initalPlay();
	}

	@Test
	public void timelinePagesByLastIdAndRefreshes() throws Exception {
		// The tile intent is captured first, and the timeline screen is built only after the 21
		// posts exist on the server.
		Intent intent = tile("parent01", 1, "classTimeline");
		// 21 posts to class 201 go through the real client. Only 20 rows fit the first page, so
		// post 1 spills onto the next page.
		for (int i = 1; i <= 21; i++) {
			PostTopicData post = new PostTopicData();
			post.setTarget("201");
			// the newest says it holds a picture, but none was uploaded
			post.setMediaType(i == 21 ? "image" : "text");
			post.setContent("第" + i + "条");
			// SendMsg returns the server's reply text, which must contain the success message for
			// each post.
			assertTrue(new ApiWebServiceClientImpl().SendMsg(post).contains("发布成功"));
		}
		DTimeLineActivity screen = start(DTimeLineActivity.class, intent);
		AutoListView list = list(screen, R.id.favorite_lv);
		assertEquals(20, rows(list));
		// Position 0 is the refresh header, so the newest post, number 21, sits at 1 even though
		// it claims an image that was never uploaded.
		assertEquals(1, row(list, "第21条"));

		// Scrolls by 400 px at most 50 times until the last item is visible. It then reports an
		// idle scroll state so the list can react to reaching its end.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(400);
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.settle();
		// Page two adds six rows: post 1 and the five earlier class moments. That makes 21 + 5 =
		// 26, with parent01's own moment last at position 26.
		assertEquals("the next page is added", 26, rows(list));
		assertEquals(26, row(list, OWN));

		list.onRefresh();
		StandIn.settle();
		// After a refresh the list holds only the first 20 rows again, not all 26.
		assertEquals("a refresh starts again from the first page", 20, rows(list));
	}

	@Test
	public void otherTimelinesLoadThroughTheFactory() throws Exception {
		StandIn.signIn("parent01", "123456");
		// Each pair holds a container type and text expected at the start of some row on that
		// type's list.
		String[][] types = { { "reviews", "小明本周" }, { "receipts", "米饭" },
				{ "safety", "小明 08:05" }, { "events", "6月1日" },
				{ "timeline", "春季运动会" } };
		for (String[] type : types) {
			Intent intent = new Intent().putExtra("type", type[0]);
			intent.setClassName("com.bralanor.home", NewContainerActivity.class.getName());
			// The sign-in above runs first, so these hand-built containers load while parent01 is
			// signed in.
			NewContainerActivity screen = start(NewContainerActivity.class, intent);
			// row returns a position, so > 0 means a content row matched; position 0 is the
			// header.
			assertTrue(type[0], row(list(screen, R.id.favorite_lv), type[1]) > 0);
		}
	}

	@Test
	public void noticesListImportantAndAll() throws Exception {
		// Notices are the tile with id notice on tab 0.
		DTimeLineActivity screen = start(DTimeLineActivity.class, tile("parent01", 0, "notice"));
		AutoListView all = list(screen, R.id.wall_list_new);
		assertEquals("全部", text(screen.getWindow().getDecorView(), R.id.wall_new));
		assertEquals(2, rows(all));
		assertEquals(1, row(all, "本周五下午"));
		assertEquals(2, row(all, "五一劳动节"));
		RoboMenu menu = new RoboMenu(screen);
		// The options menu is built into a RoboMenu as the action bar would do it, to see which
		// items the screen adds.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNull("parents do not publish notices", menu.findItem(R.id.home_action));

		// Switching to the important tab fills a second list, wall_list_hot. That list holds one
		// notice, at position 1.
		screen.findViewById(R.id.wall_hot).performClick();
		StandIn.settle();
		AutoListView important = list(screen, R.id.wall_list_hot);
		assertEquals(1, rows(important));
		View notice = view(important, 1);
		assertEquals("重要通知", text(notice, R.id.fav_important));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.fav_important).getVisibility());
		important.performItemClick(notice, 1, 1);
		// A notice opened from the list is expected to ask the detail screen for its read/unread
		// list.
		assertTrue(next(screen, TopicDetailActivity.class).getBooleanExtra("showlistreadorunread", false));
	}

	@Test
	public void teacherPublishesNoticesAndApprovesAWaitingMoment() throws Exception {
		// app.family is a JVM-wide system property. Clearing it in finally keeps it from reaching
		// other tests in the same run.
		System.setProperty("app.family", "false");
		try {
			DTimeLineActivity notices = start(DTimeLineActivity.class, tile("teacher01", 0, "notice"));
			RoboMenu menu = new RoboMenu(notices);
			notices.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			// The publish item from the RoboMenu is fed back to onMenuItemSelected, as a tap in
			// the action bar would do.
			notices.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.home_action));
			assertEquals("notice", next(notices, FeedActivity.class).getStringExtra("objectType"));

			// teacher01 can open the waiting moment, while parent01's list leaves it out.
			DTimeLineActivity screen = classTimeline("teacher01");
			AutoListView list = list(screen, R.id.favorite_lv);
			TopicDetailActivity detail = open(screen, list, WAITING);
			View approve = detail.findViewById(R.id.topic_detail_approve);
			assertEquals(View.VISIBLE, approve.getVisibility());
			approve.performClick();
			StandIn.settle();
			assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
			// After approval, the approve button is hidden on the same detail screen.
			assertEquals(View.GONE, approve.getVisibility());
		} finally {
			System.clearProperty("app.family");
		}
	}

	@Test
	public void detailShowsTheMomentAndItsComments() throws Exception {
		DTimeLineActivity screen = classTimeline("parent01");
		AutoListView list = list(screen, R.id.favorite_lv);
		TopicDetailActivity detail = open(screen, list, ORIGAMI);
		ListView comments = (ListView) detail.findViewById(R.id.topic_detail_list);
		// The detail shows the moment's row, and its comment list holds 2 items, with the existing
		// comment read at position 1.
		assertEquals(ORIGAMI, text(detail.findViewById(R.id.topic_detail_moment), R.id.fav_text));
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("小明回家也折了一只小鹤。", text(view(comments, 1), R.id.comment_textView));

		// Sending with an empty edit field is expected to show a toast and post nothing.
		detail.findViewById(R.id.topic_detail_comment_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.topic_detail_comment_edit)).setText("折得真好看");
		detail.findViewById(R.id.topic_detail_comment_send).performClick();
		StandIn.settle();
		// After posting, the list grows to 3 and the moment's comment count reads 2. The screen
		// also sets RESULT_OK for its caller.
		assertEquals(3, comments.getAdapter().getCount());
		assertEquals("折得真好看", text(view(comments, 2), R.id.comment_textView));
		assertEquals("2", text(detail.findViewById(R.id.topic_detail_moment), R.id.moment_action_comments_txt_num));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// The latest dialog is kept so a tap that opens none can be detected. For another user's
		// comment on another's moment, the latest dialog stays the same object.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		view(comments, 1).performClick();
		assertEquals("another's comment on another's moment stays", shown, ShadowAlertDialog.getLatestAlertDialog());
		// The user's own new comment opens a delete dialog, and confirming it brings the list back
		// to 2 items.
		view(comments, 2).performClick();
		confirm();
		assertEquals(2, comments.getAdapter().getCount());
	}

	@Test
	public void detailDeletesTheUsersOwnMoment() throws Exception {
		DTimeLineActivity screen = classTimeline("parent01");
		AutoListView list = list(screen, R.id.favorite_lv);
		TopicDetailActivity detail = open(screen, list, OWN);
		// Deleting the user's own moment and confirming finishes the detail screen.
		detail.findViewById(R.id.topic_detail_delete).performClick();
		confirm();
		assertTrue(detail.isFinishing());

		// The timeline is refreshed by hand, so the row disappears only after the reload.
		list.onRefresh();
		StandIn.settle();
		assertEquals(-1, row(list, OWN));
		detail = open(screen, list, ORIGAMI);
		// The delete button is hidden on a moment by someone else.
		assertEquals("not the user's moment", View.GONE, detail.findViewById(R.id.topic_detail_delete).getVisibility());
	}

	@Test
	public void videoScreenPlaysTheGivenUrl() throws Exception {
		// The screen must hand the imgUrl extra to its VideoView and start it.
		Intent intent = new Intent().putExtra("imgUrl", "http://media.example/moment-song.mp4");
		intent.setClassName("com.bralanor.home", VideoPlayPlusActivity.class.getName());
		VideoPlayPlusActivity screen = Robolectric.buildActivity(VideoPlayPlusActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.video_play_view));
		assertEquals("http://media.example/moment-song.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Without the extra, the screen is expected to finish at once and show an error toast.
		VideoPlayPlusActivity none = Robolectric.buildActivity(VideoPlayPlusActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("视频地址错误.", ShadowToast.getTextOfLatestToast());
	}
}
