package com.cylavo.dto.v2;

import java.io.Serializable;

/** The "_metadata" of every response: code "200" means success, else message says why. */
public class ResponseMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String CODE_OK = "200";

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSucessful() {
		return CODE_OK.equals(code);
	}

}
