/*
 * Replaces the stored conversations of one user and tab. It first deletes that user's rows for the
 * tab, then inserts one row per HomeResponseData through DatabaseWriter. It can also wipe the
 * whole conversation table.
 */
package com.bralanor.persistance;

import android.content.ContentValues;

import com.bralanor.provider.ConversationProvider;
import com.cylavo.dto.v2.HomeResponseData;

import java.util.List;

public class ConversationWriter {
	private final DatabaseWriter databaseWriter;

	public ConversationWriter(DatabaseWriter databaseWriter) {
		this.databaseWriter = databaseWriter;
	}

	public void saveConversation(String userId, String tab,
			List<HomeResponseData> conversations) {
		// Deleting before inserting makes each call a full replace. An empty list just clears the
		// tab, and duplicates in the list become duplicate rows.
		databaseWriter.deleteTabItems(userId, tab);
		for (HomeResponseData conv : conversations) {
			ContentValues values = new ContentValues();
			values.put(ConversationProvider.Conversation.COL_USERID, userId);
			values.put(ConversationProvider.Conversation.COL_TAB, tab);
			values.put(ConversationProvider.Conversation.COL_ID, conv.getId());
			values.put(ConversationProvider.Conversation.COL_PIC,
					conv.getPic());
			values.put(
					ConversationProvider.Conversation.COL_DISPLAY_NAME,
					conv.getDisplayName());
			// A conversation without a last message stores empty strings in the three message
			// columns, so readers see "" rather than null there.
			values.put(
					ConversationProvider.Conversation.COL_LAST_MESSAGE_ID,
					conv.getLastMessage() == null ? "" : conv.getLastMessage().getId());
			values.put(
					ConversationProvider.Conversation.COL_LAST_MESSAGE_TEXT,
					conv.getLastMessage() == null ? "" : conv.getLastMessage().getMessage());
			values.put(
					ConversationProvider.Conversation.COL_LAST_MESSAGE_DATE,
					conv.getLastMessage() == null ? "" :conv.getLastMessage().getDate());
			values.put(
					ConversationProvider.Conversation.COL_UNREAD_COUNT,
					conv.getNewMsgCount());
			values.put(
					ConversationProvider.Conversation.COL_PERMISSION,
					conv.getPermission());
			values.put(
					ConversationProvider.Conversation.COL_TARGET,
					conv.getTarget());
			values.put(
					ConversationProvider.Conversation.COL_PARAM,
					conv.getParameters());
			
			databaseWriter
			.saveDataToConversationTable(values);

		}
	}
	/**
	 * Removes the rows of every user and tab, not only the current one.
	 */
	public void cleanConversation( ) {
		databaseWriter.deleteAllTab();
	}
}
