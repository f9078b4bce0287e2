/*
 * Lists the user's chat conversations that have at least one message, with the newest last message
 * first. A search box filters the list, a tap opens a chat with the other party, and a long-press
 * deletes the conversation. loadConversations builds the sorted list. refresh (run on resume and
 * when the fragment is shown again) and the new-message receiver both refill the one conversations
 * list the adapter holds and then notify it, so the adapter is never replaced. All setup happens
 * in onActivityCreated, which returns early when the saved state flags a conflict, leaving the
 * views, adapter and receiver unset.
 */
package com.bralanor.chat.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.bralanor.chat.HXUtil;
import com.bralanor.chat.activity.ChatActivity;
import com.bralanor.chat.activity.adapter.ChatAllHistoryAdapter;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.cylavo.UmengUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChatAllHistoryFragment extends Fragment {

	private ChatAllHistoryAdapter adapter;
	private List<EMConversation> conversations;
	private ListView listView;
	private EditText searchEditText;
	private ImageButton clearButton;
	private InputMethodManager inputMethodManager;
	private boolean hidden;
	private NewMessageReceiver newMessageReceiver;
	public RelativeLayout errorItem;
	public TextView errorText;
	private List<EMGroup> groups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hx_fragment_conversation_history,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved state with "isConflict" set to true skips every step below, including
		// registering the receiver.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

		// This list instance is handed to the adapter, so later updates must clear and refill it
		// in place rather than reassign the field.
		conversations = loadConversations();
		listView = (ListView) getView().findViewById(R.id.list);
		adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
		listView.setAdapter(adapter);

		groups = EMGroupManager.getInstance().getAllGroups();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EMConversation conversation = (EMConversation) adapter
						.getItem(position);
				String username = conversation.getUserName();
				// Tapping a conversation whose user name equals the logged-in uid only shows a
				// toast and opens no chat.
				if (username.equals(EyeApplication.getInstance()
						.mAccessTokenManager.getmUid()))
					Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT)
							.show();
				else {
					String message_delete = getActivity().getResources()
							.getString(R.string.delete);
					// If the current user sent the last message, the peer's nickname and picture
					// are read from the "to_" attributes, otherwise from the "from_" ones, so both
					// branches pass the other party's profile to the chat screen.
					if (conversation
							.getLastMessage()
							.getFrom()
							.equals(String.valueOf(EyeApplication.getInstance()
									.mAccessTokenManager.getmUid()))) {
						ChatActivity.startActivity(
								getActivity(),
								username,
								HXUtil.getMsgAttribute(
										conversation.getLastMessage(),
										"to_nick"), message_delete,
								HXUtil.getMsgAttribute(
										conversation.getLastMessage(), "to_pic"));
					} else {
						ChatActivity.startActivity(
								getActivity(),
								username,
								HXUtil.getMsgAttribute(
										conversation.getLastMessage(),
										"from_nick"), message_delete,
								HXUtil.getMsgAttribute(
										conversation.getLastMessage(),
										"from_pic"));
					}
				}
			}
		});
		// Enables long-press menus on the rows, built by onCreateContextMenu and handled by
		// onContextItemSelected.
		registerForContextMenu(listView);

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				// Returning false leaves the touch unconsumed, so the list still scrolls and gets
				// clicks after the keyboard is hidden.
				return false;
			}
		});

		searchEditText = (EditText) getView().findViewById(R.id.query);
		clearButton = (ImageButton) getView().findViewById(R.id.search_clear);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change re-runs the adapter's filter, and the clear button is visible
				// only while the query is non-empty.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, which resets the
				// filter and hides the button.
				searchEditText.getText().clear();
				hideSoftKeyboard();
			}
		});

		newMessageReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// For ordered broadcasts, receivers with a higher priority get the new-message action
		// first.
		intentFilter.setPriority(3);
		getActivity().registerReceiver(newMessageReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the conflict case, where onActivityCreated returned before the
		// receiver was created and registered.
		if (newMessageReceiver != null)
			getActivity().unregisterReceiver(newMessageReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void hideSoftKeyboard() {
		if (getActivity() != null && getActivity().getWindow() != null) {
			// Hides the keyboard only when the window is not already set to a hidden soft-input
			// state and some view has focus, since that view supplies the window token.
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The menu info position indexes the adapter's current (possibly filtered) items. The
			// conversation is deleted in the chat SDK first and then removed from the adapter.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	public void refresh() {
		// Clearing and refilling keeps the adapter's list reference valid; the reload also picks
		// up new messages and re-sorts.
		conversations.clear();
		conversations.addAll(loadConversations());
		adapter.notifyDataSetChanged();
	}

	private List<EMConversation> loadConversations() {
		Hashtable<String, EMConversation> conversationsTemp = (Hashtable<String, EMConversation>) EMChatManager.getInstance()
				.getAllConversations();
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversationsTemp.values()) {
			// Skipping empty conversations also guarantees that getLastMessage, used by the sort
			// and the click handler, has a message to return.
			if (conversation.getAllMessages().size() != 0)
				conversations.add(conversation);
		}
		sortConversations(conversations);
		return conversations;
	}

	// Sorts by last message time, newest first
	private void sortConversations(List<EMConversation> list) {
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation con1, EMConversation con2) {
				return compareByLastMessage(con1, con2);
			}

			public int compareByLastMessage(EMConversation con1,
					EMConversation con2) {
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// The order is descending by time. With con1 at 100 and con2 at 200 it returns 1,
				// so con1 is placed after con2 and 200 comes first.
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime())
					return 0;
				else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime())
					return 1;
				else
					return -1;
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag is stored, and the list is reloaded each time the fragment becomes visible
		// again.
		this.hidden = hidden;
		if (!hidden)
			refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		UmengUtil.getInstance().onPageStart("ChatHistory");
		UmengUtil.getInstance().onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("ChatHistory");
		UmengUtil.getInstance().onPause(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("tag", "chat history NewMessageBroadcastReceiver");
			// Does the same reload as refresh, so a new message re-sorts the list and adds
			// conversations that were empty before.
			conversations.clear();
			conversations.addAll(loadConversations());
			adapter.notifyDataSetChanged();
		}
	}
}
