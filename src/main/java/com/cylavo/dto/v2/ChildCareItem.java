package com.cylavo.dto.v2;

import com.google.gson.Gson;

import java.io.Serializable;

/** A childcare article (WordPress JSON); date in milliseconds. */
public class ChildCareItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;
	private String title;
	private String excerpt;
	private String image;
	private String link;
	private String date;

	public String getID() {
		return ID;
	}

	public String getTitle() {
		return title;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getDate() {
		return date;
	}

	/** The article as JSON, as kept in a favourite. */
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}
