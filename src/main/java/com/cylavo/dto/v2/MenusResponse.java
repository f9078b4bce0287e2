/*
 * Paged API response listing per-day menus: data carries MenusResponseData entries, while _lastId,
 * _total and _size describe the page, with _lastId kept as a string.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class MenusResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private String _lastId;

	private int _total;

	private int _size;

	private List<MenusResponseData> data;
	
	/**
	 * Reads and writes the _metadata field inherited from APIResponse; these overrides add no
	 * behaviour of their own.
	 */
	@Override
	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	@Override
	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}

	public List<MenusResponseData> getData() {
		return data;
	}

	public void setData(List<MenusResponseData> data) {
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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
