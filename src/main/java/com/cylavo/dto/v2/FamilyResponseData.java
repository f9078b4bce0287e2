package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** The members of the user's family. */
public class FamilyResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Actor> members;

	public List<Actor> getMembers() {
		return members;
	}

}
