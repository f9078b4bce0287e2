package com.cylavo.dto.v2;

import java.io.Serializable;

/** An event of a user's or an organisation's event stream. */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

}
