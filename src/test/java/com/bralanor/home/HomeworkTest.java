/*
 * Walks through the homework and contact-book screens as parents and as teachers, with the server
 * from StandIn started before each test and stopped after it. Screens are built with Robolectric
 * and then idle() runs the main looper until no dialog shows. A screen that one activity opens for
 * a result is built by opened(), which records its request code in REQUESTS so that giveBack() can
 * later return its result. Menu items are made by calling onCreatePanelMenu on a RoboMenu. The
 * composer's part is played by post(), which sends the moment through the app's client in the same
 * way FeedActivity does. Teacher tests set app.family to false, and stopServer clears it.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.HomeWorkActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.view.HomeBookRatingBar;
import com.costum.android.widget.AutoListView;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v2.PostTopicData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Homework (list, detail, like, interaction, publish, delete) and the home-school contact book. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	/**
	 * Maps each screen built by opened() to the request code it was started with. The map is
	 * static and never cleared, so it holds every such screen for the whole run.
	 */
	private static final Map<Activity, Integer> REQUESTS = new HashMap<Activity, Integer>();

	/**
	 * Unlike HomeBoardsTest, the server is started before every test and stopped after it, rather
	 * than once for the class.
	 */
	@Before
	public void startServer() throws Exception {
		StandIn.start();
	}

	@After
	public void stopServer() {
		StandIn.stop();
		// Clearing app.family here keeps a teacher test's setting from reaching the next test,
		// even when the teacher test fails.
		System.clearProperty("app.family");
	}

	/** Runs the main looper (background work goes on) until no progress dialog shows. */
	private static void idle() throws InterruptedException {
		// Runs at least ten and at most 100 rounds. Each round idles the looper for 100 ms and
		// sleeps 20 ms of real time, so background threads get 0.2 s to 2 s of real time in all.
		// The first ten rounds always run, so a dialog that appears late is still waited for.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			// getLatestDialog is the most recent dialog of any kind, so any dialog still showing
			// keeps the loop going until the 100-round limit.
			if (i >= 10 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
				return;
			}
		}
	}

	/** Signs in and taps the tile with this id on the second tab (the kid's or the class's board). */
	private static Intent tile(String user, String tileId) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		// Position 1 is the pager's second tab. The board's list is read from that tab's fragment
		// view.
		ListView board = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":1").getView().findViewById(android.R.id.list);
		for (int i = 0; i < board.getAdapter().getCount(); i++) {
			Object tile = board.getItemAtPosition(i);
			// Items that are not HomeResponseData are skipped before the cast. Every item whose id
			// matches is clicked, not only the first.
			if (tile instanceof HomeResponseData && tileId.equals(((HomeResponseData) tile).getId())) {
				board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
			}
		}
		// getNextStartedActivity returns the oldest intent not yet read, so this is the first
		// matching tap's screen, or null when no tile matched.
		return shadowOf(home).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	/** Starts the screen the activity opened for a result (and keeps its request code). */
	private static NewContainerActivity opened(Activity from) throws InterruptedException {
		// Takes the oldest intent that was started for a result and not yet read, builds its
		// screen, and idles before recording the request code.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		NewContainerActivity screen = start(NewContainerActivity.class, next.intent);
		REQUESTS.put(screen, next.requestCode);
		return screen;
	}

	/** Hands the finished screen's result back to the one that opened it. */
	private static void giveBack(Activity to, Activity from) throws InterruptedException {
		// The finished screen must have called finish. A screen not built by opened() has no entry
		// in REQUESTS, and unboxing that null request code throws a NullPointerException.
		assertTrue(from.isFinishing());
		ShadowActivity back = shadowOf(from);
		shadowOf(to).callOnActivityResult(REQUESTS.get(from), back.getResultCode(), back.getResultIntent());
		idle();
	}

	/** The action bar item (as the action bar makes it now). */
	private static RoboMenuItem menu(Activity activity, int id) {
		// Each call builds a fresh menu, so the item clicked is the one the activity creates at
		// this moment. findItem gives null when the activity adds no item with this id.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list position whose row shows this text in the view with this id; -1 when none does. */
	private static int row(ListView list, int id, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// Null rows, and rows without a view of this id, are passed over. The first matching
			// position is returned.
			if (row != null && row.findViewById(id) != null && value.equals(text(row, id))) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(ListView list, int position) {
		// A fresh row view is clicked, and the position also serves as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Posts a moment as the composer (FeedActivity) sends it. */
	private static String post(String objectType, String target, String content) {
		PostTopicData post = new PostTopicData();
		post.setObjectType(objectType);
		post.setContent(content);
		post.setTarget(target);
		// The start time is now, in seconds since the epoch, and the end time is three days later
		// (3 × 86400 s). Both are sent as strings.
		long now = System.currentTimeMillis() / 1000;
		post.setStarttime(String.valueOf(now));
		post.setEndTime(String.valueOf(now + 3 * 86400));
		// Returns the client's response text, which the callers check for the success message.
		return new ApiWebServiceClientImpl().SendMsg(post);
	}

	@Test
	public void parentReadsHomeworkLikesItAndSubmitsAnInteraction() throws Exception {
		HomeWorkActivity work = start(HomeWorkActivity.class, tile("parent01", "homework"));
		ListView list = (ListView) work.findViewById(R.id.list_lv);
		// The adapter count includes the list's header and footer, so the three homeworks sit at
		// positions 1 to 3.
		assertEquals(5, list.getAdapter().getCount()); // 3 homeworks, the latest first
		assertEquals("树叶贴画", text(row(list, 1), R.id.home_work_title));
		assertEquals("未开始", text(row(list, 1), R.id.homework_status));

		// row returns -1 when no title matches, so tap is then made at position -1.
		tap(list, row(list, R.id.home_work_title, "亲子阅读《猜猜我有多爱你》"));
		NewContainerActivity detail = opened(work);
		assertTrue(text(detail, R.id.talk_content_textView).startsWith("请家长和孩子一起阅读绘本"));
		assertEquals("正在进行", text(detail, R.id.fav_important));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.table_row_one)).getChildCount()); // its picture
		ListView replies = (ListView) detail.findViewById(R.id.listview_homework_item);
		assertTrue(text(row(replies, 2), R.id.fav_text).startsWith("已经和小明一起读完了"));
		assertEquals("0", text(detail, R.id.talk_likeNums_textView));
		detail.findViewById(R.id.moment_action_like_img).performClick();
		// The like is sent during idle(), after which the count on the detail screen reads 1.
		idle();
		assertEquals("1", text(detail, R.id.talk_likeNums_textView));

		RoboMenuItem submit = menu(detail, R.id.action_feedback);
		assertEquals("提交互动", submit.getTitle().toString());
		submit.click();
		ShadowActivity.IntentForResult feed = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(FeedActivity.class.getName(), feed.intent.getComponent().getClassName());
		assertEquals("homework", feed.intent.getStringExtra("objectType"));
		String homework = feed.intent.getStringExtra("circleId");
		// The composer is given the same homework id that the detail screen was opened with.
		assertEquals(detail.getIntent().getStringExtra("key"), homework);
		// the composer sends the interaction (as its client does) and answers OK: the detail shows it
		assertTrue(post("homework", homework, "读了三遍").contains("发布成功"));
		// After the OK result and idling, the interaction just posted shows at position 2 of the
		// replies list, where the seeded reply was before.
		shadowOf(detail).callOnActivityResult(feed.requestCode, Activity.RESULT_OK, null);
		idle();
		assertEquals("读了三遍", text(row(replies, 2), R.id.fav_text));
	}

	@Test
	public void teacherPublishesHomeworkAndDeletesOne() throws Exception {
		System.setProperty("app.family", "false");
		HomeWorkActivity work = start(HomeWorkActivity.class, tile("teacher01", "homework"));
		menu(work, R.id.home_action).click();
		ShadowActivity.IntentForResult publish = shadowOf(work).getNextStartedActivityForResult();
		assertEquals("topictype", publish.intent.getStringExtra("type"));
		// Under app.family set to false, the publish intent's key extra reads falseall.
		assertEquals("falseall", publish.intent.getStringExtra("key"));
		// the composer publishes the homework (as its client does) and answers OK: the list shows it
		assertTrue(post("homework", "201", "带一个牛奶盒").contains("发布成功"));
		// After the OK result, the published homework is expected as the first data row.
		shadowOf(work).callOnActivityResult(publish.requestCode, Activity.RESULT_OK, null);
		idle();
		ListView list = (ListView) work.findViewById(R.id.list_lv);
		assertEquals("带一个牛奶盒", text(row(list, 1), R.id.home_work_title));

		tap(list, row(list, R.id.home_work_title, "观察豆芽的生长"));
		NewContainerActivity detail = opened(work);
		ListView replies = (ListView) detail.findViewById(R.id.listview_homework_item);
		// getChildAt reads a child the list has already laid out, not a fresh row. Index 1 is
		// clicked with position and id 1.
		replies.performItemClick(replies.getChildAt(1), 1, 1);
		Intent topic = shadowOf(detail).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		// The delhomework extra is what lets the topic screen show the delete action checked
		// below.
		assertTrue(topic.getBooleanExtra("delhomework", false));
		TopicDetailActivity shown = start(TopicDetailActivity.class, topic);
		assertEquals("the seeded homework shows", 1, ((ViewGroup) shown.findViewById(R.id.topic_detail_moment))
				.getChildCount());
		shown.findViewById(R.id.topic_detail_delete).performClick();
		// Confirms the delete dialog. After idling, the topic screen has finished.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shown.isFinishing());
		((AutoListView) list).onRefresh();
		idle();
		// After the refresh, the count is five again: the published homework is counted and the
		// deleted one is not.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(-1, row(list, R.id.home_work_title, "观察豆芽的生长"));
	}

	@Test
	public void parentReadsTheContactBookAndAnswersTheTeacher() throws Exception {
		NewContainerActivity books = start(NewContainerActivity.class, tile("parent01", "homebook"));
		ListView list = (ListView) books.findViewById(R.id.list_lv);
		// Four items are the two books plus the list's header and footer.
		assertEquals(4, list.getAdapter().getCount()); // this week's and last week's books
		// Position 2 is the second of the two book rows.
		tap(list, 2);
		NewContainerActivity book = opened(books);
		assertTrue(text(book, R.id.teacher_comments).startsWith("小明这周进步很大"));
		GridView courses = (GridView) book.findViewById(R.id.gridView);
		assertEquals(4, courses.getAdapter().getCount());
		View life = courses.getAdapter().getView(0, null, courses);
		assertEquals(3, ((HomeBookRatingBar) life.findViewById(R.id.rb_life)).getRate());

		book.findViewById(R.id.homebook_reply_commet).performClick();
		NewContainerActivity reply = opened(book);
		menu(reply, R.id.action_feedback).click();
		// An empty comment is refused with a toast, so the reply screen stays open for the retry
		// below.
		assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.content_edit_text)).setText("谢谢李老师");
		menu(reply, R.id.action_feedback).click();
		idle();
		// giveBack first checks that the reply screen finished after the send, then passes its
		// result to the book.
		giveBack(book, reply);
		assertEquals("谢谢李老师", text(book, R.id.parent_comments));
		NewContainerActivity again = start(NewContainerActivity.class, book.getIntent()); // the server keeps it
		assertEquals("谢谢李老师", text(again, R.id.parent_comments));
	}

	@Test
	public void teacherRatesAndCommentsAPageSavesItAsADraftAndPublishesIt() throws Exception {
		System.setProperty("app.family", "false");
		NewContainerActivity books = start(NewContainerActivity.class, tile("teacher01", "homebook"));
		tap((ListView) books.findViewById(R.id.list_lv), 1);
		NewContainerActivity book = opened(books);
		ListView kids = (ListView) book.findViewById(R.id.listview_homework_item);
		// The kid's row is found by name, so it does not matter where that kid sits in the list.
		tap(kids, row(kids, R.id.txt_name, "小明"));
		NewContainerActivity page = opened(book);
		GridView courses = (GridView) page.findViewById(R.id.gridView);
		assertEquals(4, courses.getAdapter().getCount());
		System.setProperty("api.url", "http://localhost:1/"); // offline: the courses are kept
		// The second page is built while the URL is unreachable and must still show four courses.
		// The URL is restored before the assertion, so a failure does not leave it set.
		GridView offline = (GridView) start(NewContainerActivity.class, page.getIntent()).findViewById(R.id.gridView);
		System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		assertEquals(4, offline.getAdapter().getCount());

		page.findViewById(R.id.homebook_liner).performClick();
		NewContainerActivity period = opened(page);
		String start = text(period, R.id.contact_new_start);
		TextView end = (TextView) period.findViewById(R.id.contact_new_end);
		// An end date earlier than the start is refused with a toast, and the period screen stays
		// open.
		end.setText("2000-01-01");
		menu(period, R.id.action_feedback).click();
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		// An end date equal to the start is accepted, and the result intent carries it as end.
		end.setText(start);
		menu(period, R.id.action_feedback).click();
		assertEquals(start, shadowOf(period).getResultIntent().getStringExtra("end"));
		giveBack(page, period);

		courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
		NewContainerActivity course = opened(page);
		assertEquals("生活", text(course, R.id.span_name));
		((ViewGroup) course.findViewById(R.id.span_bar)).getChildAt(2).performClick();
		menu(course, R.id.action_feedback).click();
		giveBack(page, course);
		View life = courses.getAdapter().getView(0, null, courses);
		assertEquals(2, ((HomeBookRatingBar) life.findViewById(R.id.rb_life)).getRate());

		// Saving the page with no teacher comment is refused.
		menu(page, R.id.action_feedback).click();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.submit_comments).performClick();
		NewContainerActivity comment = opened(page);
		((EditText) comment.findViewById(R.id.content_edit_text)).setText("午睡很好");
		menu(comment, R.id.action_feedback).click();
		giveBack(page, comment);
		assertEquals("午睡很好", text(page, R.id.teacher_comments));

		menu(page, R.id.action_feedback).click();
		// The save action opens a popup of choices. Child 1 of its layout is the choice that
		// leaves the page unpublished, as the kid's status after giveBack shows.
		PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) choices.getContentView().findViewById(R.id.pop_layout)).getChildAt(1).performClick();
		idle();
		giveBack(book, page);
		assertEquals("未发布", text(row(kids, row(kids, R.id.txt_name, "小明")), R.id.txt_status).trim());

		// On the book screen, the same feedback action opens the list of drafts.
		menu(book, R.id.action_feedback).click();
		NewContainerActivity drafts = opened(book);
		ListView draftList = (ListView) drafts.findViewById(R.id.listview_homework_item);
		// Selecting the first draft and committing it publishes the page, so the kid's status
		// changes.
		row(draftList, 1).findViewById(R.id.item_select).performClick();
		drafts.findViewById(R.id.home_book_detail_commit).performClick();
		idle();
		giveBack(book, drafts);
		assertEquals("已发布", text(row(kids, row(kids, R.id.txt_name, "小明")), R.id.txt_status).trim());
	}
}
