/*
 * Reply whose data holds a FamilyResponseData. _lastId is a string, while _size and _total are
 * ints that stay 0 when the JSON omits them, unlike the string counters in HealthListResponse.
 */
package com.cylavo.dto.v2;

public class FamilyResponse extends APIResponse {
   private FamilyResponseData data;
   private String _lastId;
   private int _size;
	private int _total;
public FamilyResponseData getData() {
	return data;
}
public void setData(FamilyResponseData data) {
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
