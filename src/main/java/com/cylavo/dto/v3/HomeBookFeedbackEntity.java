/*
 * Holds one student's page of a contact book; studies and courses are both Course lists, and only
 * comment, feedback and checked can be changed on an instance.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.Actor;
import java.io.Serializable;
import java.util.List;

/** A student's page of a contact book: the teacher's comment and course rates, the parents' feedback. */
public class HomeBookFeedbackEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Actor student;
	/**
	 * An int, unlike the string status of HomeWorkDetailEntity; the code gives its values no
	 * names.
	 */
	private int status;
	private String comment;
	private String feedback;
	private List<Course> studies;
	private List<Course> courses;
	/**
	 * False unless set, which is Java's default for a boolean field.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public Actor getStudent() {
		return student;
	}

	public int getStatus() {
		return status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public List<Course> getStudies() {
		return studies;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
