/*
 * Walks chat under Robolectric from the home board's im tile into the conversation list, the
 * contacts, and a one-to-one chat. It signs in as different users in turn to check both sides of a
 * conversation and its unread badges. forgetChats wipes the conversations of users 402 and 410
 * around every test. Every screen opened through open() is recorded in opened, so closeAll can
 * tear it down before the next user signs in. Helpers read rows straight from the adapters,
 * unwrapping any HeaderViewListAdapter, and take intents from each activity shadow's
 * started-activity queue.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralanor.chat.activity.ChatActivity;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.chat.activity.ContextMenu;
import com.bralanor.home.activity.HomeActivity;
import com.cylavo.dto.v2.HomeResponseData;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat (环信): the conversations, the contacts and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/** The chat stand-in keeps conversations for the whole run: each test starts and ends without them. */
	@Before
	@After
	public void forgetChats() {
		// Drops controllers kept from an earlier test without destroying them, so closeAll never
		// touches another test's screens.
		opened.clear();
		EMChatManager chat = EMChatManager.getInstance();
		// Each of the two chat users is logged in in turn before its conversations are listed and
		// deleted.
		for (String user : new String[] { "402", "410" }) {
			chat.login(user, "123456", null);
			for (String peer : chat.getAllConversations().keySet()) {
				chat.deleteConversation(peer, false);
			}
		}
		// Ending logged out leaves the chat user to the next sign-in.
		chat.logout(null);
	}

	private static HomeActivity home(String user) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		return home;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// Fails at once if the tap started a different screen than expected; a null intent throws
		// a NullPointerException here instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		// Recorded so closeAll can pause, stop and destroy it later.
		opened.add(screen);
		StandIn.settle();
		return screen.get();
	}

	/**
	 * Shared by all helpers; it is filled by open and emptied by closeAll and forgetChats.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Closes the screens opened, as a user does before another one signs in. */
	private static void closeAll() {
		for (ActivityController<?> screen : opened) {
			// Each screen is paused, stopped and destroyed in that lifecycle order, in the order
			// it was opened.
			screen.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Taps the "im" tile of the first home tab's board; returns the tile. */
	private static HomeResponseData imTile(HomeActivity home) {
		ListView list = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":0").getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof HomeResponseData
					&& "im".equals(((HomeResponseData) list.getItemAtPosition(i)).getId())) {
				// The fresh row view makes the click independent of layout; the item at the same
				// position is returned so a caller can read getNewMsgCount after the tap.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return (HomeResponseData) list.getItemAtPosition(i);
			}
		}
		// Reached only when no row of the first board is the im tile.
		throw new AssertionError("no im tile");
	}

	/** Taps the board's "im" tile and opens the conversations. */
	private static ChatBaseActivity chats(HomeActivity home) throws Exception {
		imTile(home);
		// The home shadow's next started intent is the tap's; open asserts it targets
		// ChatBaseActivity.
		return open(ChatBaseActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** Taps the action bar's right title. */
	private static void tapRightTitle(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu is filled through onCreatePanelMenu, as the framework does, so the screen adds
		// its own home_action item before it is selected.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.home_action));
	}

	private static ChatBaseActivity contacts(ChatBaseActivity chats) throws Exception {
		tapRightTitle(chats);
		// The contacts screen is a second ChatBaseActivity started by the conversations screen's
		// right title.
		return open(ChatBaseActivity.class, shadowOf(chats).getNextStartedActivity());
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/** The rows of a list's adapter (without a pull-to-refresh header). */
	private static List<View> rows(ListView list) {
		// Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter; reading the wrapped
		// one keeps the header out, so index 0 is the first real row.
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Views are made with no convertView, so this works on a list that was never measured
			// or laid out.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of the view with this id in each row. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			// Rows without the view, such as section letters, are skipped rather than failing the
			// cast.
			if (row.findViewById(id) != null) {
				texts.add(text(row, id));
			}
		}
		return texts;
	}

	/**
	 * Types the text, taps send, then settles so the sent row is in the list before the caller
	 * reads it.
	 */
	private static void send(ChatActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		StandIn.settle();
	}

	/** The contacts screen's list. */
	private static ListView contactList(ChatBaseActivity contacts) {
		// The contacts page is the fragment in vp_pages, and its first child view is taken as the
		// list.
		return (ListView) ((ViewGroup) contacts.getSupportFragmentManager().findFragmentById(R.id.vp_pages).getView()).getChildAt(0);
	}

	/** The contact row of this name. */
	private static View contact(ListView list, String name) {
		for (View row : rows(list)) {
			// Rows with no contact_name, such as section letters, are skipped.
			if (row.findViewById(R.id.contact_name) != null && name.equals(text(row, R.id.contact_name))) {
				return row;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	/** Opens the contacts and taps 李老师's chat button. */
	private static ChatActivity chatWithTeacher(ChatBaseActivity chats) throws Exception {
		// contact_mail is the row's chat button. The started intent is read from the row's
		// context, which is the activity that inflated it.
		View teacher = contact(contactList(contacts(chats)), "李老师");
		teacher.findViewById(R.id.contact_mail).performClick();
		return open(ChatActivity.class, shadowOf((Activity) teacher.getContext()).getNextStartedActivity());
	}

	/** Long-presses message row n and taps the context menu's button with this label. */
	private static void messageMenu(ChatActivity chat, int n, String label) throws Exception {
		ListView list = list(chat);
		// The long-click listener is called directly with a null view, and n serves as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, n, n);
		// The menu is started for a result; that intent is built as a real ContextMenu so its
		// buttons can be clicked.
		ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
		ContextMenu menu = open(ContextMenu.class, next.intent);
		// The menu's buttons are the children of the first view under the content frame.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		// Every button whose text equals the label is clicked. If none matches, nothing is clicked
		// and whatever result the menu holds is still passed back.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (label.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Robolectric does not deliver results by itself, so receiveResult hands the menu's result
		// code and intent to the chat the way onActivityResult would get them.
		shadowOf(chat).receiveResult(next.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	@Test
	public void parentAndTeacherTalkFromTheContactsAndTheConversations() throws Exception {
		ChatBaseActivity chats = chats(home("mother01"));
		// mother01 starts with no conversations, since forgetChats wiped them before the test.
		assertEquals(0, rows(list(chats)).size());
		ChatActivity chat = chatWithTeacher(chats);
		send(chat, "明天要带水杯吗？");
		assertEquals("[明天要带水杯吗？]", texts(list(chat), R.id.tv_chatcontent).toString());

		// mother01's screens are closed before teacher01 signs in.
		closeAll();
		// app.family is false only while teacher01 is signed in, and the finally block clears it
		// so it cannot reach the later mother01 steps or other tests.
		System.setProperty("app.family", "false");
		try {
			HomeActivity home = home("teacher01");
			// mother01's one message is unread for the teacher, so the tile shows "1"; imTile also
			// taps it, which queues the conversations screen opened next.
			assertEquals("1", imTile(home).getNewMsgCount());
			chats = open(ChatBaseActivity.class, shadowOf(home).getNextStartedActivity());
			View row = rows(list(chats)).get(0);
			assertEquals("小明妈妈", text(row, R.id.name));
			assertEquals("明天要带水杯吗？", text(row, R.id.message));
			assertEquals("1", text(row, R.id.unread_msg_number));
			list(chats).performItemClick(row, 0, 0);
			chat = open(ChatActivity.class, shadowOf(chats).getNextStartedActivity());
			// The chat opened from the conversation row is titled with the parent's nickname and
			// shows the earlier message.
			assertEquals("小明妈妈", chat.getSupportActionBar().getTitle());
			assertEquals("[明天要带水杯吗？]", texts(list(chat), R.id.tv_chatcontent).toString());
			send(chat, "要带的");
		} finally {
			System.clearProperty("app.family");
		}

		// Back as mother01, the teacher's reply is the newest message and is counted as one
		// unread.
		closeAll();
		chats = chats(home("mother01"));
		View row = rows(list(chats)).get(0);
		assertEquals("李老师", text(row, R.id.name));
		assertEquals("要带的", text(row, R.id.message));
		assertEquals("1", text(row, R.id.unread_msg_number));
	}

	@Test
	public void contactsAreIndexedFilteredCalledAndKeptOnThePhone() throws Exception {
		HomeActivity home = home("mother01");
		ChatBaseActivity contacts = contacts(chats(home));
		ListView list = contactList(contacts);
		// Contacts are grouped under section letters: L before 李老师, and X before both 小明 rows.
		assertEquals("[L, 李老师, X, 小明爸爸, 小明奶奶]", names(list));
		Spinner schools = spinner(contacts.getWindow().getDecorView());
		// Entry 1 of the school filter is 阳光幼儿园; selecting it moves the action bar's navigation
		// index, and the same contacts stay listed.
		assertEquals("阳光幼儿园", text(schools.getAdapter().getView(1, null, schools), R.id.filter_text));
		schools.setSelection(1);
		StandIn.settle();
		assertEquals(1, contacts.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("[L, 李老师, X, 小明爸爸, 小明奶奶]", names(list));

		contact(list, "李老师").findViewById(R.id.contact_call).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the call button asks first, showing the contact's number in the dialog.
		assertEquals("是否拨打电话给：13900000001", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming starts ACTION_CALL with a tel: URI built from the same number.
		assertEquals("tel:13900000001", call.getDataString());
		contact(list, "小明奶奶").findViewById(R.id.contact_call).performClick();
		// A contact with no phone number gets the toast 电话号为空.
		assertEquals("电话号为空", ShadowToast.getTextOfLatestToast());

		// With the API unreachable, reopening the conversations and the contacts still lists the
		// same names and section letters.
		System.setProperty("api.url", "http://localhost:1/");
		try {
			contacts = contacts(chats(home));
			assertEquals("[L, 李老师, X, 小明爸爸, 小明奶奶]", names(contactList(contacts)));
		} finally {
			System.setProperty("api.url", "http://localhost:" + StandIn.server.getPort() + "/");
		}
	}

	/** The action bar's list navigation (the school filter). */
	private static Spinner spinner(View view) {
		// Depth-first search of the view tree; returns the first Spinner found, or null.
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		// instanceof is tested before the cast in the loop condition, so a leaf view ends the loop
		// at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spinner spinner = spinner(((ViewGroup) view).getChildAt(i));
			if (spinner != null) {
				return spinner;
			}
		}
		return null;
	}

	/** Section letters and contact names in list order. */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			// A row shows either a section letter (row_title) or a contact name, and whichever it
			// has is added, so the result mixes both in list order, e.g. [L, 李老师, X, …].
			names.add(text(row, row.findViewById(R.id.row_title) != null ? R.id.row_title : R.id.contact_name));
		}
		return names.toString();
	}

	@Test
	public void messagesAreCopiedDeletedAndClearedAndArrivingOnesShow() throws Exception {
		ChatBaseActivity chats = chats(home("mother01"));
		ChatActivity chat = chatWithTeacher(chats);
		// A message of only spaces is not sent, so the list stays empty.
		send(chat, "  ");
		assertEquals("nothing is sent", 0, rows(list(chat)).size());
		send(chat, "第一条");
		send(chat, "第二条");
		// Row 0 is 第一条, so 复制 puts its text on the clipboard; 删除 on row 1 then removes 第二条.
		messageMenu(chat, 0, "复制");
		assertEquals("第一条", ((ClipboardManager) chat.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
		messageMenu(chat, 1, "删除");
		assertEquals("[第一条]", texts(list(chat), R.id.tv_chatcontent).toString());

		// A reply from 410 arrives while the chat is open. It is appended to the chat, and the
		// still-open conversation list shows it with its unread badge hidden.
		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom("410");
		reply.setAttribute("from_nick", "李老师");
		reply.addBody(new TextMessageBody("收到"));
		EMChatManager.getInstance().deliverMessage(reply);
		StandIn.settle();
		assertEquals("[第一条, 收到]", texts(list(chat), R.id.tv_chatcontent).toString());
		View row = rows(list(chats)).get(0);
		assertEquals("收到", text(row, R.id.message));
		assertEquals("read on the open chat", View.INVISIBLE, row.findViewById(R.id.unread_msg_number).getVisibility());

		// The chat's right title asks to clear the history; confirming the dialog empties the
		// list.
		tapRightTitle(chat);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		assertEquals(0, rows(list(chat)).size());
	}

	@Test
	public void conversationsAreSearchedAndDeleted() throws Exception {
		HomeActivity home = home("mother01");
		// Two received messages create two conversations, with a settle after each delivery.
		for (String[] from : new String[][] { { "401", "小明爸爸", "周末去公园" }, { "410", "李老师", "明天春游" } }) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(from[0]);
			message.setAttribute("from_nick", from[1]);
			message.addBody(new TextMessageBody(from[2]));
			EMChatManager.getInstance().deliverMessage(message);
			StandIn.settle();
		}
		ChatBaseActivity chats = chats(home);
		ListView list = list(chats);
		// 李老师, delivered last, is listed first.
		assertEquals("[李老师, 小明爸爸]", texts(list, R.id.name).toString());
		((EditText) chats.findViewById(R.id.query)).setText("小明");
		StandIn.settle();
		// Typing 小明 in the query filters by name and shows the clear button; tapping it restores
		// both rows.
		assertEquals("[小明爸爸]", texts(list, R.id.name).toString());
		View clear = chats.findViewById(R.id.search_clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		StandIn.settle();
		assertEquals("[李老师, 小明爸爸]", texts(list, R.id.name).toString());

		// The list is measured and laid out at 480×800 so getChildAt(0) returns a real row to
		// long-press.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performLongClick();
		// Dialog item 0 deletes the conversation; reopening the conversations shows that the
		// deletion held.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StandIn.settle();
		assertEquals("[小明爸爸]", texts(list, R.id.name).toString());
		chats = chats(home);
		assertEquals("[小明爸爸]", texts(list(chats), R.id.name).toString());
	}
}
