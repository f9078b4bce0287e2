package com.bralanor.mobile.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the items of a paged list loaded so far and loads the following pages from the iterator that
 * {@link #createIterator(String, int)} makes, starting after {@link #lastItemID}.
 *
 * @param <E> type of the items
 */
public abstract class ResourcePager<E> {

	/** Items a page holds. */
	protected static final int PAGE_SIZE = 20;

	/** Number of the next page to load (1 before anything is loaded). */
	protected int page = 1;

	/** Number of pages the next call to {@link #next()} loads; more than 1 after a refresh of several pages. */
	protected int count = 1;

	/** Whether more pages may follow. */
	protected boolean hasMore = true;

	/** Id of the last item loaded; "" before the first page. */
	protected String lastItemID = "";

	/** Items loaded so far, in list order. */
	protected final List<E> resources = new ArrayList<E>();

	/**
	 * @param lastItemID id of the last item loaded ("" for the first page)
	 * @param pageSize items a page holds
	 * @return iterator over the pages that follow
	 */
	public abstract PageIterator<E> createIterator(String lastItemID, int pageSize);

	/**
	 * Loads up to {@link #count} pages following the last loaded item.
	 *
	 * @return whether more items can be loaded
	 * @throws NoSuchPageException when a page cannot be read
	 */
	public boolean next() {
		PageIterator<E> iterator = createIterator(lastItemID, PAGE_SIZE);
		boolean empty = false;
		try {
			for (int i = 0; i < count && iterator.hasNext(); i++) {
				Collection<E> items = iterator.nextData();
				if (items.isEmpty()) {
					empty = true;
					break;
				}
				for (E item : items) {
					if (item != null) {
						resources.add(item);
					}
				}
				lastItemID = iterator.getLast();
			}
			if (count > 1) {
				page = count;
				count = 1;
			}
			page++;
		} catch (NoSuchPageException e) {
			hasMore = false;
			throw e;
		}
		hasMore = !empty && iterator.hasNext();
		return hasMore;
	}

	/**
	 * @return whether more items can be loaded
	 */
	public boolean hasMore() {
		return hasMore;
	}

	/**
	 * @return the items loaded so far
	 */
	public List<E> getResources() {
		return resources;
	}

	/**
	 * Forgets the loaded items so that the next {@link #next()} reloads as many pages as were shown.
	 */
	public ResourcePager<E> clear() {
		count = Math.max(1, page - 1);
		page = 1;
		lastItemID = "";
		hasMore = true;
		resources.clear();
		return this;
	}

	/**
	 * Forgets the loaded items so that the next {@link #next()} loads the first page only.
	 */
	public ResourcePager<E> reset() {
		page = 1;
		return clear();
	}
}
