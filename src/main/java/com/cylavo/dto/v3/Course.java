/*
 * Holds one course with its name, icon, int rate and spans; rate and spans are settable, so a
 * course can be filled in before FeedBackHomeBook posts it.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.List;

/** A course of a contact book with its rating and remarks. */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private int rate;
	private List<Spans> spans;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public List<Spans> getSpans() {
		return spans;
	}

	public void setSpans(List<Spans> spans) {
		this.spans = spans;
	}

}
