package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** A kind of post the user may publish; icon holds the normal and the selected icon URL. */
public class ObjectItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String tag;
	private List<String> icon;

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public List<String> getIcon() {
		return icon;
	}

}
