package com.bralanor.mobile.core;

/**
 * Thrown by {@link PageIterator#nextData()} when a page cannot be read: the request failed, the server answered
 * with an error, or the body is not a page.
 */
public class NoSuchPageException extends RuntimeException {

	private static final long serialVersionUID = 6795637952359586293L;

	public NoSuchPageException(String message) {
		super(message);
	}

	public NoSuchPageException(String message, Throwable cause) {
		super(message, cause);
	}
}
