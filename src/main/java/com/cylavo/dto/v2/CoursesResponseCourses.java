/*
 * Holds one feedback entry of a course: its category, its text and a rate kept as a float, all
 * read-only here.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A course feedback. */
public class CoursesResponseCourses implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category;
	private String content;
	private float rate;

	public String getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public float getRate() {
		return rate;
	}

}
