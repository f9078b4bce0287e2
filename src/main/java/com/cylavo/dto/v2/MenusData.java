package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** A meal of a day's menu; begin in milliseconds. */
public class MenusData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String begin;
	private List<MenusDataItem> items;

	public String getName() {
		return name;
	}

	public String getBegin() {
		return begin;
	}

	public List<MenusDataItem> getItems() {
		return items;
	}

}
