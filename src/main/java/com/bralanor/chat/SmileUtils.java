/*
 * Keeps a fixed table of bracketed codes and rewrites text by scanning bracket pairs, replacing
 * each pair found in the table with its mapped string.
 */
package com.bralanor.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chat emoticons: the text codes such as "[):]" that chat messages carry, shown as emoji.
 */
public class SmileUtils {
	/**
	 * Lookups use the exact code, brackets included.
	 */
	private static final Map<String, String> EMOTICONS = new LinkedHashMap<String, String>();

	static {
		EMOTICONS.put("[):]", "\uD83D\uDE0A");
		EMOTICONS.put("[:D]", "\uD83D\uDE03");
		EMOTICONS.put("[;)]", "\uD83D\uDE09");
		EMOTICONS.put("[:-o]", "\uD83D\uDE2E");
		EMOTICONS.put("[:p]", "\uD83D\uDE1B");
		EMOTICONS.put("[(H)]", "\uD83D\uDE0E");
		EMOTICONS.put("[:@]", "\uD83D\uDE21");
		EMOTICONS.put("[:s]", "\uD83D\uDE15");
		EMOTICONS.put("[:$]", "\uD83D\uDE33");
		EMOTICONS.put("[:(]", "\uD83D\uDE1E");
		EMOTICONS.put("[:'(]", "\uD83D\uDE22");
		EMOTICONS.put("[:|]", "\uD83D\uDE10");
		EMOTICONS.put("[(a)]", "\uD83D\uDE07");
		EMOTICONS.put("[|-)]", "\uD83D\uDE34");
		EMOTICONS.put("[:-*]", "\uD83D\uDE18");
		EMOTICONS.put("[(u)]", "\uD83D\uDC94");
		EMOTICONS.put("[(S)]", "\uD83C\uDF19");
		EMOTICONS.put("[(*)]", "\u2B50");
		EMOTICONS.put("[(F)]", "\uD83C\uDF39");
		EMOTICONS.put("[(k)]", "\uD83D\uDC8B");
	}

	/**
	 * The text with every known emoticon code replaced by its emoji; other text is kept as it is.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text becomes empty. The builder itself is returned, so the replacements happen in
		// place.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		int start = 0;
		while (start < builder.length()) {
			// Each pass takes the next '[' and the first ']' after it; the candidate code runs
			// between them inclusive.
			int open = indexOf(builder, '[', start);
			if (open < 0) {
				break;
			}
			int close = indexOf(builder, ']', open + 1);
			// With no ']' left, nothing later can match.
			if (close < 0) {
				break;
			}
			// For example, in "hi [):] x": open 3, close 6, and "[):]" is looked up. On a match,
			// the scan resumes after the inserted string so it is not scanned again.
			String emoji = EMOTICONS.get(builder.subSequence(open, close + 1).toString());
			if (emoji != null) {
				builder.replace(open, close + 1, emoji);
				start = open + emoji.length();
			} else {
				// An unknown candidate resumes just after its '['. So "[[):]" misses as a whole,
				// then matches "[):]" starting at 1.
				start = open + 1;
			}
		}
		return builder;
	}

	/**
	 * A linear search from the given index; -1 when the character is absent.
	 */
	private static int indexOf(CharSequence text, char c, int from) {
		for (int i = from; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}
}
