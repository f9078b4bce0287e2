/*
 * A loader that saves one user's conversations for a tab on a background thread via
 * ConversationWriter, and reports true once the save returns. The constructor calls forceLoad, so
 * saving starts as soon as the loader is built.
 */
package com.bralanor.persistance;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylavo.dto.v2.HomeResponseData;

import java.util.List;

public class ConversationSaver extends AsyncTaskLoader<Boolean> {
	public final static int LOADER_ID = 123;

	private final ConversationWriter writer;
	private final List<HomeResponseData> conversations;
	private String tab;
	private String userId;

	public ConversationSaver(Context context, ConversationWriter writer,
			String userId, String tab, List<HomeResponseData> conversations) {
		super(context);
		this.writer = writer;
		this.conversations = conversations;
		this.tab = tab;
		this.userId = userId;
		forceLoad();
	}

	@Override
	public Boolean loadInBackground() {
		writer.saveConversation(userId, tab, conversations);
		return true;
	}
}
