package com.cylavo.dto.v3;

import java.io.Serializable;

/** A new message (a moment that concerns the user). */
public class NewMessageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long published;
	private MomentObject object;

	public Long getPublished() {
		return published;
	}

	public MomentObject getObject() {
		return object;
	}

}
