/*
 * Builds a one-line summary of a chat message from its type, using the app's string resources, for
 * places that show a message without its full content.
 */
package com.bralanor.chat;

import android.content.Context;

import com.bralanor.home.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * Chat helpers.
 */
public class CommonUtils {

	/**
	 * One line that sums a message up, for a notification ticker.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case LOCATION:
			// A received location names its sender through a format string; a sent one uses a
			// fixed prefix.
			return message.direct == EMMessage.Direct.RECEIVE
					? String.format(context.getString(R.string.location_recv), message.getFrom())
					: context.getString(R.string.location_prefix);
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			// The image's file name, if any, follows the label.
			return context.getString(R.string.picture) + (imageBody == null ? "" : imageBody.getFileName());
		case VOICE:
			return context.getString(R.string.voice);
		case VIDEO:
			return context.getString(R.string.video);
		case TXT:
			TextMessageBody textBody = (TextMessageBody) message.getBody();
			String text = textBody == null ? "" : textBody.getMessage();
			// Text flagged with the is_voice_call attribute gets the voice-call label before the
			// text.
			return message.getBooleanAttribute("is_voice_call", false)
					? context.getString(R.string.voice_call) + text : text;
		case FILE:
			return context.getString(R.string.file);
		default:
			// Any other type gives an empty line.
			return "";
		}
	}
}
