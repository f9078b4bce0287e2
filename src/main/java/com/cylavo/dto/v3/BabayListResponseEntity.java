/*
 * Holds one page of CirlceDTO records as the data payload of an APIResponse, together with three
 * paging fields: a _lastId string and the _total and _size counts. Each accessor only reads or
 * writes its own field.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.CirlceDTO;

import java.util.List;

public class BabayListResponseEntity extends APIResponse {
	private List<CirlceDTO> data;
	private String _lastId;
	private int _total;
	private int _size;

	public List<CirlceDTO> getData() {
		return data;
	}

	public void setData(List<CirlceDTO> data) {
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
