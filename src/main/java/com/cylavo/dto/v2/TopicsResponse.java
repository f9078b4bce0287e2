/*
 * API response listing TopicObject entries in data, with an integer _count beside them; _count is
 * not derived from the list size and is 0 when unset.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class TopicsResponse extends APIResponse {

	private List<TopicObject> data;

	private int _count;

	public List<TopicObject> getData() {
		return data;
	}

	public void setData(List<TopicObject> data) {
		this.data = data;
	}

	public int get_count() {
		return _count;
	}

	public void set_count(int _count) {
		this._count = _count;
	}

}
