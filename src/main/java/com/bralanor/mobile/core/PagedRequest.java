package com.bralanor.mobile.core;

import java.lang.reflect.Type;

/**
 * A GET request for one page of a list resource: the URI of the first page, the type of the page's
 * <code>data</code> list, and the paging position (last item id, page size) it starts from.
 *
 * @param <V> type of the items of a page
 */
public class PagedRequest<V> {

	private String uri;

	private Type type;

	private final String last;

	private final int size;

	/**
	 * @param last id of the last item already loaded ("" for the first page)
	 * @param size number of items a page holds (0 lets the server decide)
	 */
	public PagedRequest(String last, int size) {
		this.last = last == null ? "" : last;
		this.size = size;
	}

	public PagedRequest<V> setUri(CharSequence uri) {
		this.uri = uri == null ? null : uri.toString();
		return this;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * @param type type of the page's <code>data</code> list, e.g. <code>List&lt;TimelineResponseData&gt;</code>
	 */
	public PagedRequest<V> setType(Type type) {
		this.type = type;
		return this;
	}

	public Type getType() {
		return type;
	}

	public String getLast() {
		return last;
	}

	public int getSize() {
		return size;
	}
}
