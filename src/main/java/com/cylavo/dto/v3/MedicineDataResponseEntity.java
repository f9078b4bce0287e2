/*
 * Carries one MedicineDataEntity as data, together with the _total and _size counts, on top of
 * APIResponse. Unlike the paged list responses, it has no _lastId field.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class MedicineDataResponseEntity extends APIResponse {
	private MedicineDataEntity data;
	private int _total;
	private int _size;

	public MedicineDataEntity getData() {
		return data;
	}

	public void setData(MedicineDataEntity data) {
		this.data = data;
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
