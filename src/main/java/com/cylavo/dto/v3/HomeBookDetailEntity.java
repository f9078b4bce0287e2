/*
 * Holds one contact book of a class: its id, name and class, its start and end times, an int
 * students value, the current flag and the students' pages.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A contact book of a class; times in seconds, current 1 = the book of this week. */
public class HomeBookDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String classId;
	/**
	 * In seconds, so multiply by 1000 for millisecond APIs: 86400 becomes 86,400,000.
	 */
	private long startTime;
	private long endTime;
	private int students;
	private int current;
	private HomeBookFeedbacks feedbacks;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getClassId() {
		return classId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getStudents() {
		return students;
	}

	/**
	 * Returns the int itself despite the is prefix, so callers compare it with 1.
	 */
	public int isCurrent() {
		return current;
	}

	public HomeBookFeedbacks getFeedbacks() {
		return feedbacks;
	}

}
