package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

/** A response whose data is a plain value ("true", "false", "ok", ...). */
public class CommentResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

}
