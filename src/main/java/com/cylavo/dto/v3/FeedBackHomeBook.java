package com.cylavo.dto.v3;

import java.util.List;

/** Body of a contact book page posted by a teacher: the students it is for, the course rates and the comment. */
public class FeedBackHomeBook {

	private List<String> students;
	private List<Course> courses;
	private String comment;

	public FeedBackHomeBook(List<String> students, List<Course> courses, String comment) {
		this.students = students;
		this.courses = courses;
		this.comment = comment;
	}

}
