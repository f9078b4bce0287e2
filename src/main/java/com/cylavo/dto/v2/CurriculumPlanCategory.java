package com.cylavo.dto.v2;

import java.io.Serializable;

/** The category and course of a planned lesson. */
public class CurriculumPlanCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String courseName;

	public String getName() {
		return name;
	}

	public String getCourseName() {
		return courseName;
	}

}
