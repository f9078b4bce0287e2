/*
 * Declares attendance lookups for one child or a whole class at a given time, plus the per-month
 * attendance calendar, each taking an access token.
 */
package com.cylavo.network.biz;

import android.content.Context;

import com.cylavo.dto.v3.CalendarData;
import com.cylavo.dto.v3.SafeData;

import java.util.Calendar;
import java.util.List;

public interface SafeApiServiceClient {

	public SafeData getBabyAttendanceByTime(String id, String time,
			String token);

	public List<SafeData> getBabysAttendanceByTime(String id, String time,
			String token);

	/**
	 * 获取日历考勤状态列表
	 */
	public List<CalendarData> getCalendarState(Context mContext, String userId,
			String token, Calendar month);
}
