/*
 * Inserts into and deletes from the conversation table through a ContentResolver. The table is
 * addressed by the URI formed from ConversationProvider.AUTHORITY plus the table name.
 */
package com.bralanor.persistance;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.bralanor.provider.ConversationProvider;

public class DatabaseWriter {
	private final ContentResolver resolver;

	public static final String TABLE_CONVERSATION = "conversation";

	public DatabaseWriter(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public void saveDataToConversationTable(ContentValues values) {
		insertInto(TABLE_CONVERSATION, values);
	}

	private void insertInto(String tableName, ContentValues values) {
		Uri uri = buildConversationUri(tableName);
		resolver.insert(uri, values);
	}

	public void deleteTabItems( String userId,String tab) {
		Uri uri = buildConversationUri(TABLE_CONVERSATION);
		// Placeholders bind by position, so tab goes first and userId second, the opposite of the
		// parameter order.
		resolver.delete(uri, "tab=? and user_id=?", new String[] { tab,userId });
	}
	public void deleteAllTab( ) {
		Uri uri = buildConversationUri(TABLE_CONVERSATION);
		resolver.delete(uri, null, null );
	}

	private Uri buildConversationUri(String tableName) {
		return Uri.parse(ConversationProvider.AUTHORITY + tableName);
	}

}
