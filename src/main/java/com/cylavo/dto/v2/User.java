/*
 * Holds one followed or following user: a long id and a login string, both read-only.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A follower or followed user. */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String login;

	public long getId() {
		return id;
	}

	public String getLogin() {
		return login;
	}

}
