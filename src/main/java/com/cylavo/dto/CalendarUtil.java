/*
 * Converts Unix timestamps given in seconds into calendar fields in the device's default time
 * zone.
 */
package com.cylavo.dto;

import java.util.Calendar;

public class CalendarUtil {

	
	
	public static String getHourAndMinute(long time) {
		Calendar c = Calendar.getInstance();
		// Seconds are scaled to milliseconds. For example, 09:30 local time gives 9*60+30,
		// returned as "570" minutes since midnight.
		c.setTimeInMillis(time * 1000);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		return String.valueOf((mHour * 60) + mMinute);
		
	}

	public static int getDayOfWeek(long starttime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(starttime * 1000);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this yields 0 for Sunday
		// through 6 for Saturday.
		int mDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		return mDayOfWeek;
	}
}
