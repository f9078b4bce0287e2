/*
 * Chat screen with the user named by the "userId" extra. onCreate takes that user's conversation,
 * binds its messages to MessageAdapter and registers a receiver for the new-message broadcast.
 * Sending, deleting and clearing all end in adapter.refresh, which reloads the conversation's
 * messages and scrolls to the last one. The long-press menu is a separate activity that returns
 * the position and an action code through onActivityResult. The receiver lives from onCreate to
 * onDestroy.
 */
package com.bralanor.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.chat.CommonUtils;
import com.bralanor.chat.SmileUtils;
import com.bralanor.chat.widget.PasteEditText;
import com.bralanor.home.AccessTokenManager;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat screen with one user: the messages of the conversation (marked read when shown), a text box that
 * sends text, a long press that opens ContextMenu (copy, delete) and the right title that empties the
 * conversation. Messages that arrive while it is open show at once.
 */
public class ChatActivity extends ChatBaseActivity {

	/**
	 * The request code for ContextMenu. 11 and 12 are the result codes that screen returns for
	 * copy and delete.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int RESULT_CODE_COPY = 11;
	private static final int RESULT_CODE_DELETE = 12;

	/**
	 * The other user's id: the conversation key and the receipt of sent messages.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private ListView listView;
	private PasteEditText editText;
	private MessageAdapter adapter;
	private NewMessageReceiver receiver;

	/**
	 * deleteLabel is read back in onRightTitleClick as the confirm button of the clear dialog.
	 */
	public static void startActivity(Activity activity, String userId, String nick, String deleteLabel, String pic) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra(TITLE, nick);
		intent.putExtra(TITLE_RIGHT, deleteLabel);
		intent.putExtra(TO_PIC, pic);
		intent.putExtra(MODLE, ModelInterface.CHAT_UI);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated into the view group vp_pages, which must already exist after super.onCreate.
		getLayoutInflater().inflate(R.layout.hx_activity_chat, (ViewGroup) findViewById(R.id.vp_pages));
		toChatUsername = getIntent().getStringExtra("userId");
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the screen marks the conversation read.
		conversation.resetUnreadMsgCount();

		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatActivity.this, ContextMenu.class);
				intent.putExtra("position", position);
				// The position and the message type's ordinal go to the menu; the position comes
				// back in the result data.
				intent.putExtra("type", adapter.getItem(position).getType().ordinal());
				startActivityForResult(intent, REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});

		editText = (PasteEditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(editText.getText().toString());
			}
		});

		receiver = new NewMessageReceiver();
		// Unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		// Blank or whitespace-only text is not sent, and the box keeps it.
		if (content.trim().length() == 0) {
			return;
		}
		AccessTokenManager tokenManager = EyeApplication.getInstance().mAccessTokenManager;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The nick falls back to the full name, then to "". These four attributes carry both
		// sides' names and pictures with the message.
		message.setAttribute("from_nick", tokenManager.getNickName() != null ? tokenManager.getNickName()
				: tokenManager.getmFullName() == null ? "" : tokenManager.getmFullName());
		message.setAttribute("from_pic", tokenManager.getPic() == null ? "" : tokenManager.getPic());
		message.setAttribute("to_nick", title == null ? "" : title);
		message.setAttribute("to_pic", pic == null ? "" : pic);
		// The callback may come off the UI thread, so the failure toast goes through
		// runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastShow.show(ChatActivity.this, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The box is cleared and the list refreshed right after sendMessage, not in the callback.
		editText.setText("");
		adapter.refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, or a menu closed without data, are ignored.
		if (requestCode != REQUEST_CODE_CONTEXT_MENU || data == null) {
			return;
		}
		int position = data.getIntExtra("position", -1);
		// The position is checked against the current count, since the list may have changed while
		// the menu was open.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		EMMessage message = adapter.getItem(position);
		switch (resultCode) {
		case RESULT_CODE_COPY:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copy takes the message's text body.
			clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
			break;
		case RESULT_CODE_DELETE:
			// Removed by id from the conversation, then the list reloads from it.
			conversation.removeMessage(message.getMsgId());
			adapter.refresh();
			break;
		}
	}

	/**
	 * 清空聊天记录
	 */
	@Override
	public void onRightTitleClick() {
		DialogUtil.showSelectDailog(this, "是否清空所有聊天记录", "提示", getIntent().getStringExtra(TITLE_RIGHT),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After deleting, the conversation is fetched again, so later reads and
						// refreshes use the new object.
						EMChatManager.getInstance().deleteConversation(toChatUsername, false);
						conversation = EMChatManager.getInstance().getConversation(toChatUsername);
						adapter.refresh();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages that arrived while away are marked read and shown.
		conversation.resetUnreadMsgCount();
		adapter.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * A message from the user of this screen shows at once; one from another user is told in the status bar.
	 */
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// A message from another user is not shown here; that user's last message goes to
			// notifyNewMessage.
			if (!toChatUsername.equals(from)) {
				EMMessage message = EMChatManager.getInstance().getConversation(from).getLastMessage();
				if (message != null) {
					notifyNewMessage(message);
				}
				return;
			}
			// This user's message is marked read at once, since the screen is open.
			conversation.resetUnreadMsgCount();
			adapter.refresh();
		}
	}

	private class MessageAdapter extends BaseAdapter {
		/**
		 * Holds the list from conversation.getAllMessages; refresh swaps in a new one.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		MessageAdapter() {
			messages = conversation.getAllMessages();
		}

		void refresh() {
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
			// Scrolls to the newest message.
			listView.setSelection(messages.size() - 1);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts, so recycling never hands a sent row to a received message.
			// getItemViewType gives 1 for sent and 0 for received.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			// A recycled convertView comes from the same view type, so its layout already matches
			// the direction.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						sent ? R.layout.hx_row_sent_message : R.layout.hx_row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(DateUtils.getTimestampString(new Date(
					message.getMsgTime())));
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// Text messages show with emoticon codes replaced; other types show their one-line
			// summary.
			if (message.getType() == EMMessage.Type.TXT) {
				content.setText(SmileUtils.getSmiledText(ChatActivity.this,
						((TextMessageBody) message.getBody()).getMessage()));
			} else {
				content.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Sent rows show the user's own picture, received rows the other side's pic, with a
			// default drawable as fallback.
			ImageLoaderUtil.load(ChatActivity.this,
					sent ? EyeApplication.getInstance().mAccessTokenManager.getPic() : pic, R.drawable.touxiang_moren,
					avatar);
			return convertView;
		}
	}
}
