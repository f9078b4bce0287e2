package com.cylavo.dto.v2;

import java.io.Serializable;

/** Base of the user kinds (e.g. Parent). */
public class UserClass implements Serializable {

	private static final long serialVersionUID = 1L;

}
