/*
 * Queries the conversation content provider through the ContentResolver given at construction.
 * Each table is addressed by a URI made of the provider's authority followed by the table name.
 */
package com.bralanor.persistance;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.bralanor.provider.ConversationProvider;

public class DatabaseReader {
	private final ContentResolver resolver;

	public DatabaseReader(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public Cursor getLimited(String tableName, int limit) {
		Uri uri = buildConversationUri(tableName).buildUpon()
				.appendQueryParameter("limit", String.valueOf(limit)).build();
		return resolver.query(uri, null, null, null, null);
	}

	public Cursor getAllFrom(String tableName) {
		return resolver.query(buildConversationUri(tableName), null, null, null, null);
	}

	/**
	 * Tab and user id go in as selection arguments, so neither value is spliced into the SQL text.
	 */
	public Cursor getTab(String tableName, String userId, String tab) {
		return resolver.query(buildConversationUri(tableName), null, "tab=? and user_id=?",
				new String[] { tab, userId }, null);
	}

	/**
	 * This is plain concatenation, so AUTHORITY must already carry whatever separator comes before
	 * the table name.
	 */
	private Uri buildConversationUri(String tableName) {
		return Uri.parse(ConversationProvider.AUTHORITY + tableName);
	}
}
