/*
 * Reply count plus the replies. total is stored apart from items, so it need not equal
 * items.size(), and items may be null.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.List;

/** The replies of a homework. */
public class MomentReplies implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<TimelineResponseData> items;

	public int getTotal() {
		return total;
	}

	public List<TimelineResponseData> getItems() {
		return items;
	}

}
