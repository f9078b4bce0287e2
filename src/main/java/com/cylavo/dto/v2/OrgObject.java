package com.cylavo.dto.v2;

import java.io.Serializable;

/** An organisation (school or class) of the home drop-down. */
public class OrgObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
