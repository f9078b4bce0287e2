package com.cylavo.dto.v2;

import java.io.Serializable;

/** A person in a moment or a family list (actor, target, student, member); age -1 = unknown. */
public class Actor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String displayName;
	private String fullName;
	private String pic;
	private String title;
	private int age = -1;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public int getAge() {
		return age;
	}

}
