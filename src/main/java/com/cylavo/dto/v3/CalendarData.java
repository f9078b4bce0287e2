/*
 * A serializable pair of a day string and an integer status. The fixed serialVersionUID keeps
 * serialized forms readable across builds as long as the fields stay the same.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

public class CalendarData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String everyDay;
	private int status;

	public String getEveryDay() {
		return everyDay;
	}

	public void setEveryDay(String everyDay) {
		this.everyDay = everyDay;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
