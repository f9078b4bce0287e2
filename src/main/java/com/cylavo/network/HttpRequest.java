/*
 * Subclass of the library request that narrows the return type of the fluent calls, so a chain
 * keeps this type. Each static factory passes the library's method constant to the constructor.
 * Each override calls the parent method for its effect and then returns this.
 */
package com.cylavo.network;

import java.util.Map;

/**
 * The app's HTTP request: kevinsawicki's http-request with the fluent calls returning this type, so a chain
 * like <code>HttpRequest.get(url).header(...)</code> can be kept in a variable of this class.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

	public HttpRequest(CharSequence url, String method) throws HttpRequestException {
		super(url, method);
	}

	public static HttpRequest get(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_GET);
	}

	public static HttpRequest post(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_POST);
	}

	public static HttpRequest put(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_PUT);
	}

	public static HttpRequest delete(CharSequence url) throws HttpRequestException {
		return new HttpRequest(url, METHOD_DELETE);
	}

	/**
	 * The parent returns the same object, so returning this loses nothing and only changes the
	 * static type the chain carries.
	 */
	@Override
	public HttpRequest header(String name, String value) {
		super.header(name, value);
		return this;
	}

	@Override
	public HttpRequest headers(Map<String, String> headers) {
		super.headers(headers);
		return this;
	}

	@Override
	public HttpRequest accept(String accept) {
		super.accept(accept);
		return this;
	}

	@Override
	public HttpRequest contentType(String contentType) {
		super.contentType(contentType);
		return this;
	}

	@Override
	public HttpRequest form(Map<?, ?> values) throws HttpRequestException {
		super.form(values);
		return this;
	}

	@Override
	public HttpRequest send(CharSequence value) throws HttpRequestException {
		super.send(value);
		return this;
	}
}
