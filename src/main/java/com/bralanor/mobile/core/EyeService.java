package com.bralanor.mobile.core;

import com.google.gson.Gson;

/**
 * Base of the services that read paged lists from the API: builds the page requests and their iterators.
 */
public abstract class EyeService {

	private final Gson gson = new Gson();

	/**
	 * @param last id of the last item already loaded ("" for the first page)
	 * @param size page size
	 */
	protected <V> PagedRequest<V> createPagedRequest(String last, int size) {
		return new PagedRequest<V>(last, size);
	}

	/**
	 * @param request the first page to read
	 * @param accessToken sent as the <code>access_token</code> header
	 */
	protected <V> PageIterator<V> createPageIterator(PagedRequest<V> request, String accessToken) {
		return new PageIterator<V>(request, accessToken, gson);
	}
}
