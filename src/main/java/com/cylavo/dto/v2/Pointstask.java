package com.cylavo.dto.v2;

import java.io.Serializable;

/** The daily points tasks: how many there are, how many are done, whether the user has seen them. */
public class Pointstask implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private int passed;
	private boolean isRead;

	public int getTotal() {
		return total;
	}

	public int getPassed() {
		return passed;
	}

	public boolean getIsRead() {
		return isRead;
	}

}
