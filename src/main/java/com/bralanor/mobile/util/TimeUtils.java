package com.bralanor.mobile.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's time stamps. The server sends seconds since 1970; a value too large for seconds is taken
 * as milliseconds.
 */
public class TimeUtils {

	/** Time stamps below this are seconds (it is the year 5138 in seconds, 1973 in milliseconds). */
	private static final long MAX_SECONDS = 100000000000L;

	private TimeUtils() {
	}

	/**
	 * @param time time stamp
	 * @return the time relative to now, e.g. "5 minutes ago" / "5分钟前"
	 */
	public static CharSequence getRelativeTime(Long time) {
		if (time == null) {
			return "";
		}
		long millis = toMillis(time.longValue());
		long now = System.currentTimeMillis();
		if (Math.abs(now - millis) < DateUtils.MINUTE_IN_MILLIS) {
			return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.SECOND_IN_MILLIS);
		}
		return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE);
	}

	/**
	 * @param time time stamp
	 * @return the day, as yyyy-MM-dd
	 */
	public static String convertTime2DateNoTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(toMillis(time)));
	}

	/**
	 * @param time time stamp
	 * @return the day and time, as yyyy-MM-dd HH:mm
	 */
	public static String convertTimeIn2Date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(toMillis(time)));
	}

	/**
	 * @param time time stamp as text; returned unchanged when it is not a number (already a date)
	 * @return the day and time, as yyyy-MM-dd HH:mm
	 */
	public static String convertTimeIn2Date(String time) {
		if (time == null) {
			return "";
		}
		try {
			return convertTimeIn2Date(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	private static long toMillis(long time) {
		return time < MAX_SECONDS ? time * 1000L : time;
	}
}
