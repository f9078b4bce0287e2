/*
 * Wraps the list of a class's students; getStudents returns that list itself, not a copy.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** A class and its students. */
public class MyClassData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<MyClassDTO> students;

	public List<MyClassDTO> getStudents() {
		return students;
	}

}
