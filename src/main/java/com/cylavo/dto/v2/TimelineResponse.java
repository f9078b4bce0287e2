/*
 * Paged timeline response whose data entries are TimelineResponseData from the v3 package, while
 * the wrapper itself stays in v2. Besides _total and _size it carries two string cursors, _lastId
 * and _sinceId, which are stored and returned unchanged.
 */
package com.cylavo.dto.v2;

import com.cylavo.dto.v3.TimelineResponseData;

import java.util.List;

public class TimelineResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private String _lastId;

	private int _total;

	private int _size;

	private List<TimelineResponseData> data;

	private String _sinceId;

	public String get_sinceId() {
		return _sinceId;
	}

	public void set_sinceId(String _sinceId) {
		this._sinceId = _sinceId;
	}

	public List<TimelineResponseData> getData() {
		return data;
	}

	public void setData(List<TimelineResponseData> data) {
		this.data = data;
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
