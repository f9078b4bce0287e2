package com.bralanor.ui.adapters;

import java.io.Serializable;

/**
 * An item of an action bar sub menu.
 */
public class ActionBarSubMenuDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public ActionBarSubMenuDTO() {
	}

	public ActionBarSubMenuDTO(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The title, as the sub menu list shows it. */
	@Override
	public String toString() {
		return title == null ? "" : title;
	}
}
