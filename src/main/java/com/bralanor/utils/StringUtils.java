/*
 * Static string helpers: joining values, normalizing a trailing slash, pulling an integer out of
 * text, and formatting milliseconds as a clock time.
 */
package com.bralanor.utils;

import java.util.Arrays;
import java.util.Iterator;

public class StringUtils {
	public static String join(Object[] objs, CharSequence delimiter) {
		return join(Arrays.asList(objs), delimiter);
	}

	/**
	 * A null iterable gives an empty string; null elements become "null"; the separator goes only
	 * between elements.
	 */
	public static String join(Iterable<? extends Object> pColl, CharSequence separator) {
		StringBuilder b = new StringBuilder();

		if (pColl != null) {
			Iterator<? extends Object> iter = pColl.iterator();
			if (iter.hasNext()) {
				b.append(String.valueOf(iter.next()));
				while (iter.hasNext()) {
					b.append(separator).append(String.valueOf(iter.next()));
				}
			}
		}

		return b.toString();
	}

	public static String fixLastSlash(String url) {
		// Appends a slash and drops it again if one was already there: "a" and "a/" both give
		// "a/", and null gives "/".
		String newUrl = (url == null) ? "/" : (url.trim() + "/");
		if (newUrl.length() > 1 && newUrl.charAt(newUrl.length() - 2) == '/') {
			newUrl = newUrl.substring(0, newUrl.length() - 1);
		}
		return newUrl;
	}

	/**
	 * Parses from the first digit to the last: "ab42cd" gives 42, while "1-2" keeps the dash,
	 * fails to parse, and is logged and rethrown.
	 */
	public static int convertToInt(String value) throws NumberFormatException {
		int length = value.length();
		// without any digit, start ends up past end and the value is rejected
		int start = length;
		int end = 0;
		for (int i = 0; i < length; i++) {
			if (Character.isDigit(value.charAt(i))) {
				start = i;
				break;
			}
		}
		for (int i = length; i > 0; i--) {
			if (Character.isDigit(value.charAt(i - 1))) {
				end = i;
				break;
			}
		}
		if (start >= end) {
			throw new NumberFormatException();
		}
		try {
			return Integer.parseInt(value.substring(start, end));
		} catch (NumberFormatException e) {
			Log.e("convertToInt", e);
			throw new NumberFormatException();
		}
	}

	public static String generateTime(long position) {
		// 3725000 ms gives "01:02:05"; under an hour, 65000 ms gives "01:05".
		int totalSeconds = (int) (position / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}
}
