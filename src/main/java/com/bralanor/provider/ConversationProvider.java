/*
 * Declares the URI strings, sample SQL and column names of the conversation store, served by the
 * novoda SQLite content provider base class. DatabaseWriter builds its URI from AUTHORITY, and
 * both ConversationReader and ConversationWriter use the column constants. Renaming any of these
 * therefore changes what is written and read.
 */
package com.bralanor.provider;

import android.net.Uri;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;

public class ConversationProvider extends SQLiteContentProviderImpl {

	/**
	 * The trailing slash lets callers append a table name directly, as DatabaseWriter does.
	 */
	public static final String AUTHORITY = "content://com.bralanor.home/";

	public static final String TABLE_CONVERSATION = "conversation";

	public static final Uri CONVERSATIONS = Uri.parse(AUTHORITY).buildUpon()
			.appendPath(TABLE_CONVERSATION).build();

	public static final String VIEW_ALL_SEARCH = AUTHORITY + TABLE_CONVERSATION;

	public static final String ADD_FIREWORK = AUTHORITY
			+ TABLE_CONVERSATION + " (with ContentValues)";

	public static final String LIMIT_3 = AUTHORITY + "firework?limit=3";

	public static final String UNIQUE_SEARCH = AUTHORITY
			+ "firework?distinct=true";

	public static final String PRIMARY_KEY_SEARCH = AUTHORITY
			+ "firework/1";

	public static final String ONE_TO_MANY_SEARCH = AUTHORITY
			+ "shop/1/firework";

	public static final String GROUP_BY_SEARCH = AUTHORITY
			+ "firework?groupBy=shop_id&having=SUM(price)>40";

	public static class RawSql {

		public static final String INSERT_FIREWORK = "INSERT INTO fireworks (name, color, noise, ftype, price, shop_id) VALUES (Na, Co, No, Ft, Pr, Sh);";

		public static final String LIMIT = "SELECT * FROM firework LIMIT 3;";

		public static final String SELECT_USING_PRIMARY_KEY = "SELECT * FROM conversation WHERE (tab=1);";

		public static final String DISTINCT = "SELECT DISTINCT name, ftype, color, noise, price FROM firework;";

		public static final String GROUP_BY = "SELECT shop_id, SUM(price) as total FROM firework GROUP BY shop_id HAVING SUM(price) > 40;";
	}

	/**
	 * Column names shared by ConversationWriter, which stores them, and ConversationReader, which
	 * reads them back. Together, user_id and tab select the rows that one saveConversation call
	 * replaces.
	 */
	public static class Conversation {
		public static final String COL_USERID = "user_id";
		public static final String COL_TAB = "tab";
		public static final String COL_ID = "id";
		public static final String COL_PIC = "pic";
		public static final String COL_DISPLAY_NAME = "display_name";
		public static final String COL_TARGET = "target";
		public static final String COL_PARAM = "parameters";
		public static final String COL_PERMISSION = "permission";
		public static final String COL_UNREAD_COUNT = "new_msg_count";
		public static final String COL_LAST_MESSAGE_ID = "msg_id";
		public static final String COL_LAST_MESSAGE_TEXT = "msg_content";
		public static final String COL_LAST_MESSAGE_DATE = "msg_date";

	}

}
