package com.cylavo.dto.v2;

import java.io.Serializable;

/** A circle the user belongs to: a kid, a class or a contact. */
public class CirlceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String displayName;
	private String pic;
	private String classId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPic() {
		return pic;
	}

	/** A kid's class. */
	public String getClassId() {
		return classId;
	}

}
