/*
 * Walks the help centre, the support-ticket screens and the settings feedback form through
 * Robolectric, signing in on the home screen and following each started intent to the next screen.
 * Screens fill only after StandIn.settle runs, so the helpers settle in bounded loops of up to ten
 * passes until a condition holds, such as a list reaching n rows, a sign-in token appearing or a
 * screen finishing. Rows are found by the text one of their views shows and clicked by adapter
 * position. One StandIn is started before the class's first test and stopped after its last, so
 * whatever it keeps is shared by all five tests.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.activity.FeedbackActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.cyvelix.utils.SDKPreference;
import com.google.gson.JsonObject;
import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.FeedBackDetailsActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.HelpCenterTypeDetailsActivity;
import com.valvavia.cyvelix.ImageActivity;
import com.valvavia.cyvelix.LinkUrlActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.valvavia.cyvelix.OrderAttributeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.HelpDeskApi;

/** The help centre and support tickets, and feedback to the school server. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** Signs in and taps the side menu's item (3 设置, 4 帮助); returns the screen it opens. */
	private static Activity menu(String user, int item) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		// Stops early once the user's JWT token is nonempty; after 10 passes it goes on
		// regardless.
		for (int i = 0; i < 10 && SDKPreference.getUser(home).getJwtToken().length() == 0; i++) {
			StandIn.settle(); // the help desk's sign-in
		}
		((ListView) home.findViewById(R.id.home_menu)).performItemClick(null, item, item);
		// Position 4 must open HelpCenterActivity and any other position NewContainerActivity.
		return item == 4 ? open(home, HelpCenterActivity.class) : open(home, NewContainerActivity.class);
	}

	/** Opens the screen the activity started last, which must be of this type. */
	private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity consumes the intent; when nothing was started it returns null,
		// which fails before the type check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	/** The help centre's 联系我们: my tickets. */
	private static LookFeedBackActivity tickets(String user) throws Exception {
		Activity help = menu(user, 4);
		help.findViewById(R.id.help_center_connect_us).performClick();
		return open(help, LookFeedBackActivity.class);
	}

	/** The list's child at this position, laid out. */
	private static View shown(ListView list, int position) {
		// A list has no child views until it is measured and laid out, so it gets an exact 480x800
		// frame; children are indexed from the first visible position, and a position outside the
		// frame gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The screen's list once it holds at least n rows (its data came). */
	private static ListView list(Activity screen, int id, int n) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(id);
		// Stops once the adapter holds n rows or after 10 settles; the caller's later asserts
		// catch a list that never filled.
		for (int i = 0; i < 10 && list.getAdapter().getCount() < n; i++) {
			StandIn.settle();
		}
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list's row (adapter position) whose view with this id shows the text; -1 when none. */
	private static int row(ListView list, int id, String value) {
		// Rows are built afresh, null rows and rows without the id are skipped, and the index
		// returned counts header rows when the adapter wraps any.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(id) != null && value.equals(text(row, id))) {
				return i;
			}
		}
		return -1;
	}

	private static void tapRow(ListView list, int id, String value) {
		int i = row(list, id, value);
		// The message is the sought text, so a failure names the missing row.
		assertTrue(value, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void waitFinished(Activity screen) throws InterruptedException {
		// Allows up to 10 settles for the screen to finish, then fails if it has not.
		for (int i = 0; i < 10 && !screen.isFinishing(); i++) {
			StandIn.settle();
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void parentBrowsesTheHelpCentreDownToAPostAndItsLinkAndSearchesIt() throws Exception {
		Activity help = menu("parent01", 4);
		ListView list = list(help, R.id.help_center_listview, 1);
		assertEquals("帮助中心", text(help.getWindow().getDecorView(), R.id.title));
		tapRow(list, R.id.help_list_item_title, "使用指南");
		Activity forums = open(help, HelpCenterTypeActivity.class);
		list = list(forums, R.id.help_center_listview, 1);
		tapRow(list, R.id.help_list_item_title, "班级圈与相册");
		Activity posts = open(forums, HelpCenterTypeChildActivity.class);
		list = list(posts, R.id.help_center_listview, 1);
		tapRow(list, R.id.help_list_item_title, "如何查看宝宝在园的照片？");
		Activity post = open(posts, HelpCenterTypeDetailsActivity.class);
		TextView content = (TextView) post.findViewById(R.id.post_detail_content);
		assertTrue(content.getText().toString().contains("自动收进宝宝相册"));
		Spanned spanned = (Spanned) content.getText();
		// The first clickable span in the post text is invoked directly, as a tap on the link
		// would, and must open the link screen loading that page.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(content);
		LinkUrlActivity link = open(post, LinkUrlActivity.class);
		assertEquals("http://help.example/album.html",
				shadowOf((android.webkit.WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());

		// search: the words are looked for in the posts' titles and text; a hit opens the post
		help.findViewById(R.id.serch_reminder_layout).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.search_layout_content).getVisibility());
		EditText search = (EditText) help.findViewById(R.id.search_content_edittext);
		search.setText("密码");
		// ENTER key-down submits the search; the list is settled until the expected hit appears,
		// up to 10 times, and must then hold exactly 2 results.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		list = (ListView) help.findViewById(R.id.help_center_listview);
		for (int i = 0; i < 10 && row(list, R.id.help_list_item_title, "忘记密码怎么办？") < 0; i++) {
			StandIn.settle();
		}
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, R.id.help_list_item_title, "忘记密码怎么办？");
		post = open(help, HelpCenterTypeDetailsActivity.class);
		assertTrue(text(post.getWindow().getDecorView(), R.id.post_detail_content).contains("短信验证码"));
	}

	@Test
	public void parentOpensATicketWithAPictureRepliesAndReadsItsFields() throws Exception {
		Activity tickets = tickets("parent01");
		tickets.findViewById(R.id.look_feed_back_connect_us).performClick();
		FeedBackActivity ask = open(tickets, FeedBackActivity.class);
		View submit = ask.findViewById(R.id.feed_back_submit);
		// The submit button starts disabled and enables only once the content field has text and a
		// settle has run.
		assertFalse(submit.isEnabled());
		((EditText) ask.findViewById(R.id.feed_back_content_et)).setText("宝宝相册打不开了");
		StandIn.settle();
		assertTrue(submit.isEnabled());
		// 相册 in the attach button's sheet, and a picture picked there
		ask.findViewById(R.id.feed_back_choice_img).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker intent is answered directly with an 8x8 PNG written to the cache, and the
		// attachment row must show its file name.
		File picture = new File(ask.getCacheDir(), "album.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("album.png", text(ask.findViewById(R.id.feed_back_image_layout), R.id.value));
		submit.performClick();
		// The form must finish after submitting, within 10 settles.
		waitFinished(ask);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// A new ticket list, built with no intent, must reach 4 rows, with the new ticket at
		// position 1 showing its status.
		tickets = Robolectric.buildActivity(LookFeedBackActivity.class).setup().get();
		ListView list = list(tickets, R.id.look_feed_back_listview, 4);
		int i = row(list, R.id.look_feed_back_listitem_title, "宝宝相册打不开了");
		assertEquals(1, i);
		assertEquals("尚未受理", text(list.getAdapter().getView(i, null, list), R.id.look_feed_back_listitem_statu));
		list.performItemClick(null, i, i);
		// The started intent is kept so the same ticket can be reopened further down.
		Intent ticket = shadowOf(tickets).getNextStartedActivity();
		FeedBackDetailsActivity details = Robolectric.buildActivity(FeedBackDetailsActivity.class, ticket).setup().get();
		list = list(details, R.id.activity_feed_back_details_listview, 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("宝宝相册打不开了", text(first, R.id.feed_back_detail_content));
		// The first detail row carries the ticket's text and a grid holding the one attached
		// picture; tapping it opens the viewer at 1 of 1.
		AdapterView<?> pictures = (AdapterView<?>) first.findViewById(R.id.feed_back_detai_grid_view);
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		ImageActivity viewer = open(details, ImageActivity.class);
		assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.indicator));

		// Sending with an empty box only shows a toast.
		details.findViewById(R.id.activity_feed_back_submit).performClick();
		assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.activity_feed_back_content)).setText("换了网络也不行");
		details.findViewById(R.id.activity_feed_back_submit).performClick();
		((EditText) details.findViewById(R.id.activity_feed_back_content)).setText("重装了也不行");
		details.findViewById(R.id.activity_feed_back_submit).performClick(); // before the first is answered
		// Row 1 is rebuilt after every settle, because each getView call makes a new snapshot of
		// the row's state.
		View reply = list.getAdapter().getView(1, null, list);
		for (int n = 0; n < 10 && reply.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; n++) {
			StandIn.settle(); // sending
			reply = list.getAdapter().getView(1, null, list);
		}
		assertEquals("换了网络也不行", text(reply, R.id.feed_back_detail_content));
		assertEquals("each reply hears its own answer", View.INVISIBLE, reply.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.INVISIBLE, reply.findViewById(R.id.feed_back_detail_failed_image).getVisibility());
		// With the message at 0 and the replies at 1 and 2, position 3 is the footer; the
		// long-click listener must still return true for it.
		assertTrue("the footer row holds no reply", list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3));
		// Reopened from the same intent, the ticket lists 4 rows through the HeaderViewListAdapter
		// but 3 in the wrapped adapter: the message and the two replies.
		details = Robolectric.buildActivity(FeedBackDetailsActivity.class, ticket).setup().get();
		list = list(details, R.id.activity_feed_back_details_listview, 4);
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		details.findViewById(R.id.message_detail).performClick();
		OrderAttributeActivity fields = open(details, OrderAttributeActivity.class);
		list = list(fields, R.id.activity_order_attr_list_view, 1);
		// The fields screen's row named 回复数 must show 3.
		int status = row(list, R.id.user_field_name, "回复数");
		assertEquals("3", text(list.getAdapter().getView(status, null, list), R.id.user_field_value));
	}

	@Test
	public void aTicketWithNewsIsMarkedUntilItIsOpened() throws Exception {
		Activity tickets = tickets("parent01");
		ListView list = list(tickets, R.id.look_feed_back_listview, 3);
		int i = row(list, R.id.look_feed_back_listitem_statu, "已解决");
		// shown returns the laid-out child, so the view that is clicked is the same one checked,
		// and its update marker hides at once.
		View unread = shown(list, i);
		assertEquals(View.VISIBLE, unread.findViewById(R.id.look_feed_back_listitem_update).getVisibility());
		list.performItemClick(unread, i, i);
		assertEquals(View.INVISIBLE, unread.findViewById(R.id.look_feed_back_listitem_update).getVisibility());
		assertEquals(FeedBackDetailsActivity.class.getName(),
				shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());
		// A fresh ticket list must keep the marker hidden, so the seen state outlives the screen.
		tickets = Robolectric.buildActivity(LookFeedBackActivity.class).setup().get();
		list = list(tickets, R.id.look_feed_back_listview, 3);
		View seen = list.getAdapter().getView(row(list, R.id.look_feed_back_listitem_statu, "已解决"), null, list);
		assertEquals(View.INVISIBLE, seen.findViewById(R.id.look_feed_back_listitem_update).getVisibility());
	}

	@Test
	public void aClosedTicketTakesNoReply() throws Exception {
		// HelpTest has no @After, so this test clears app.family itself in finally, even when an
		// assertion fails.
		System.setProperty("app.family", "false");
		try {
			Activity tickets = tickets("teacher01");
			ListView list = list(tickets, R.id.look_feed_back_listview, 3);
			list.performItemClick(null, row(list, R.id.look_feed_back_listitem_statu, "已关闭"), 1);
			FeedBackDetailsActivity details = open(tickets, FeedBackDetailsActivity.class);
			list(details, R.id.activity_feed_back_details_listview, 2);
			// A closed ticket shows the replace notice and removes the send bar from the layout
			// (GONE, not INVISIBLE).
			assertEquals(View.VISIBLE, details.findViewById(R.id.activity_feed_back_replace_tv).getVisibility());
			assertEquals(View.GONE, details.findViewById(R.id.send_layout).getVisibility());
		} finally {
			System.clearProperty("app.family");
		}
	}

	@Test
	public void parentSendsFeedbackFromTheSettingsWhichTheServerKeeps() throws Exception {
		Activity settings = menu("parent01", 3);
		settings.findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity feedback = open(settings, FeedbackActivity.class);
		// The first, empty submit must only raise a toast; the second, with text, must finish the
		// screen.
		tapSubmit(feedback);
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
		tapSubmit(feedback);
		waitFinished(feedback);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The store's suggestions are read back, and the last must hold the text and the app name
		// the client sent.
		List<JsonObject> kept = HelpDeskApi.suggestions(StandIn.server.getStore());
		JsonObject last = kept.get(kept.size() - 1);
		assertEquals("希望增加夜间模式", last.get("content").getAsString());
		assertEquals("童桥家长版", last.get("appName").getAsString());
	}

	/** Taps the action bar's 提交 as the action bar would. */
	private static void tapSubmit(Activity activity) throws Exception {
		// Unlike the composer tests' tapMenu, only the item's click listener runs; nothing falls
		// back to onMenuItemSelected.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(R.id.action_feedback)).click();
		StandIn.settle();
	}
}
