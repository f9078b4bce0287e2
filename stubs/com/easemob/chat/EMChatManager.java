/*
 * Stand-in for the EaseMob chat SDK's EMChatManager. Sign-in is a plain stand-in: login succeeds for
 * any non-empty user name and password, logout always succeeds. Conversations are kept for real in
 * memory, one per peer user name, for each user that signs in on this device (kept over logout, as
 * the SDK's local database keeps them). It also plays the chat server: a sent message is delivered
 * to its receipt's conversation with the sender, counted unread and announced with the ordered
 * new-message broadcast; a receipt who is not the signed-in user gets it at the next sign-in, so two
 * users who sign in in turn can talk within one run. Two plain methods let a caller play the other
 * side: deliverMessage (a message from another user arrives for the signed-in user) and
 * reportDisconnected (the connection is lost, e.g. -1014 when the account signs in on another
 * device: told to every connection listener).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";

	/** The conversations of each user who signed in on this device, by user name. */
	private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
	/** Messages sent to a user who was not signed in, waiting for that user's next sign-in. */
	private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private Context appContext;
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	void init(Context context) {
		appContext = context;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if (callback != null) {
				callback.onError(-1005, "invalid user name or password");
			}
			return;
		}
		List<EMMessage> arrived;
		synchronized (this) {
			if (!username.equals(currentUser)) {
				conversations = stores.get(username);
				if (conversations == null) {
					conversations = new Hashtable<String, EMConversation>();
					stores.put(username, conversations);
				}
				EMGroupManager.getInstance().clear();
			}
			currentUser = username;
			arrived = waiting.remove(username);
		}
		if (callback != null) {
			callback.onSuccess();
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		if (arrived != null) {
			for (EMMessage message : arrived) {
				receive(message);
			}
		}
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations = new Hashtable<String, EMConversation>();
			EMGroupManager.getInstance().clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * The SDK clears its own new-message notifications here; this stand-in posts none.
	 */
	public void activityResumed() {
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	/**
	 * The conversation with a user, made empty when there is none yet.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, false);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		return conversations.remove(username) != null;
	}

	/**
	 * Sends a message to its receipt: it is stored in that conversation, sent when signed in,
	 * failed otherwise. A sent message is delivered to the receipt: at once when the receipt is
	 * the signed-in user, else at the receipt's next sign-in.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String user = getCurrentUser();
		message.direct = EMMessage.Direct.SEND;
		message.setFrom(user);
		message.status = user == null ? EMMessage.Status.FAIL : EMMessage.Status.SUCCESS;
		getConversation(message.getTo()).addMessage(message);
		if (user != null) {
			EMMessage copy = message.copy(EMMessage.Direct.RECEIVE);
			boolean now;
			synchronized (this) {
				now = message.getTo().equals(currentUser);
				if (!now) {
					List<EMMessage> list = waiting.get(message.getTo());
					if (list == null) {
						list = new ArrayList<EMMessage>();
						waiting.put(message.getTo(), list);
					}
					list.add(copy);
				}
			}
			if (now) {
				receive(copy);
			}
		}
		if (callback == null) {
			return;
		}
		if (user == null) {
			callback.onError(-1001, "not logged in");
		} else {
			callback.onSuccess();
		}
	}

	/**
	 * Stand-in for the chat server: a message from another user arrives for the signed-in user.
	 */
	public void deliverMessage(EMMessage message) {
		String user = getCurrentUser();
		if (user == null) {
			throw new IllegalStateException("no chat user is logged in");
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		if (message.getTo() == null) {
			message.setReceipt(user);
		}
		receive(message);
	}

	/**
	 * A message for the signed-in user arrives: stored in the conversation with its sender (counted
	 * unread) and announced with the ordered new-message broadcast.
	 */
	private void receive(EMMessage message) {
		getConversation(message.getFrom()).addMessage(message);
		if (appContext != null) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.setPackage(appContext.getPackageName());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("from", message.getFrom());
			intent.putExtra("type", message.getType().ordinal());
			appContext.sendOrderedBroadcast(intent, null);
		}
	}

	/**
	 * Stand-in for the chat server: the connection is lost with the given error code.
	 */
	public void reportDisconnected(int error) {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}
}
