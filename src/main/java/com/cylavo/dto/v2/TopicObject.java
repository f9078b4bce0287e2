package com.cylavo.dto.v2;

import java.io.Serializable;

/** A topic and its number of posts. */
public class TopicObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int total;

	public String getName() {
		return name;
	}

	public int getTotal() {
		return total;
	}

}
