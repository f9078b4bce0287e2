/*
 * Reply holding a list of HomeResponseData under data, a tabName string and paging fields. _lastId
 * is a string, while _size and _total are ints that default to 0 when absent. Accessors store and
 * return the list itself rather than a copy, so callers share it.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class HomeResponse extends APIResponse {

	private List<HomeResponseData> data;
	
	private String tabName;

	private String _lastId;
	private int _size;
	private int _total;

	public List<HomeResponseData> getData() {
		return data;
	}

	public void setData(List<HomeResponseData> data) {
		this.data = data;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String get_lastId() {
		return _lastId;
	}

	public void set_lastId(String _lastId) {
		this._lastId = _lastId;
	}

	public int get_total() {
		return _total;
	}

	public void set_total(int _total) {
		this._total = _total;
	}

	public int get_size() {
		return _size;
	}

	public void set_size(int _size) {
		this._size = _size;
	}

}
