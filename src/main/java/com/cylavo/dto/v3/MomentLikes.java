package com.cylavo.dto.v3;

import java.io.Serializable;

/** The likes of a homework. */
public class MomentLikes implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;

	public int getTotal() {
		return total;
	}

}
