package com.cylavo.dto.v2;

import com.cylavo.dto.v3.CalendarData;
import java.util.List;

/** Attendance of a month: one CalendarData a day. */
public class CalendarResonse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private List<CalendarData> data;

	public List<CalendarData> getData() {
		return data;
	}

}
