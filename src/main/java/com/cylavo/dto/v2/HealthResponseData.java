package com.cylavo.dto.v2;

import java.io.Serializable;

/** A health record of a student; day in milliseconds. */
public class HealthResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long day;
	private Actor student;
	private String summary;

	public long getDay() {
		return day;
	}

	public Actor getStudent() {
		return student;
	}

	public String getSummary() {
		return summary;
	}

}
