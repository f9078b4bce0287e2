/*
 * Formats and converts date strings with SimpleDateFormat patterns, using the default locale and
 * time zone. getData renders the current time shifted by whole days and can wrap the result in a
 * prefix and suffix; the today and tomorrow helpers call it with yyyy-MM-dd and the "( " / " )"
 * wrappers. The other helpers format a Date, or parse a yyyy/MM/dd HH:mm:ss string into MM-dd text
 * or epoch milliseconds. Each call builds its own formatter, so no formatter state is shared
 * between calls.
 */
package com.cylavo.dto.v3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {

	// 2013-07-22 11:20:30
	public static final String DATA_TYPE_1 = "yyyy-MM-dd HH:mm:ss";

	// 2013-07-22
	public static final String DATA_TYPE_2 = "yyyy-MM-dd";

	// 07-22
	public static final String DATA_TYPE_3 = "MM-dd";

	// 2014/07/22 11:20:30 
	public static final String DATA_TYPE_4 = "yyyy/MM/dd HH:mm:ss";
	
	// 2014年07月22日
	public static final String DATA_TYPE_5 = "yyyy年MM月dd日";
	
	public static final String PRE_TYPE_1 = "( ";

	public static final String TAIL_TYPE_1 = " )";

	private static String getData(String formatStr, int day, String preStr,
			String tailStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		// The offset is computed in whole days of milliseconds, so day 1 adds 86,400,000 ms and
		// day 0 formats the current moment.
		String retStr = sdf.format(new Date(System.currentTimeMillis() + day
				* 24 * 60 * 60 * 1000));

		if (preStr != "" && tailStr != null) {
			retStr = preStr + retStr + tailStr;
		}
		return retStr;
	}
	
	public static String getDataType_5(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(DATA_TYPE_5);
		return formatter.format(date);
	}

	public static String getTodayData() {
		return getData(DATA_TYPE_2, 0, PRE_TYPE_1, TAIL_TYPE_1);
	}

	public static String getTomorrowData() {
		return getData(DATA_TYPE_2, 1, PRE_TYPE_1, TAIL_TYPE_1);
	}

	/**
	 * If parsing fails, the stack trace is printed and the input string comes back unchanged
	 * instead of the MM-dd text.
	 */
	public static String getDateFormat(String oldformat) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat();
			formatter.applyPattern(DATA_TYPE_4);
			Date date = formatter.parse(oldformat);
			formatter.applyPattern(DATA_TYPE_3);
			oldformat = formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return oldformat;
	}

	/**
	 * If parsing fails, the stack trace is printed and 0 is returned, so 0 cannot be told apart
	 * from the epoch itself.
	 */
	public static long getLongDateFormat(String oldformat) {
		long longData = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat();
			formatter.applyPattern(DATA_TYPE_4);
			Date date = formatter.parse(oldformat);
			longData = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longData;
	}
}
