package com.bralanor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates; times are milliseconds since 1970.
 */
public class DataUtil {

	/** 2014-07-22 11:20:30 */
	public static final String DATA_TYPE_1 = "yyyy-MM-dd HH:mm:ss";

	/** 2014-07-22 */
	public static final String DATA_TYPE_2 = "yyyy-MM-dd";

	private DataUtil() {
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** @return e.g. "2014-07-22 11:20:30" */
	public static String convert2String(long time) {
		return format(DATA_TYPE_1, time);
	}

	/** @return e.g. "2014-07-22" */
	public static String convert2StringtoType2(long time) {
		return format(DATA_TYPE_2, time);
	}

	/** @return e.g. "2014-07-22" */
	public static String getDATA_TYPE_2(long time) {
		return format(DATA_TYPE_2, time);
	}

	/**
	 * @param date e.g. "2014-07-22"
	 * @return the start of that day, 0 when the text is not such a date
	 */
	public static long getLongDateFormatToType2(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(DATA_TYPE_2).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
