package com.cylavo.dto.v2;

import java.io.Serializable;

/** A food of a dish. */
public class MenusDataItemFood implements Serializable {

	private static final long serialVersionUID = 1L;

	private String food;

	public String getFood() {
		return food;
	}

}
