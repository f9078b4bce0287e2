package com.cylavo.dto.v2;

import java.io.Serializable;

/** The user's kid (GET /me/kid). */
public class MyKidResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

}
