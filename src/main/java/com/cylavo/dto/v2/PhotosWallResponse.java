/*
 * Paged API response for photo-wall items: data lists PhotosWallObject entries, with the page
 * fields beside it.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class PhotosWallResponse extends APIResponse {

	/**
	 * Here _lastId is an int, unlike the string _lastId in MenusResponse and TimelineResponse, so
	 * it reads 0 when unset.
	 */
	private int _lastId;
	private int _total;
	private int _size;
	private List<PhotosWallObject> data;

	public int get_lastId() {
		return _lastId;
	}

	public void set_lastId(int _lastId) {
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

	public List<PhotosWallObject> getData() {
		return data;
	}

	public void setData(List<PhotosWallObject> data) {
		this.data = data;
	}

}
