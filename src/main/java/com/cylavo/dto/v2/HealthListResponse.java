/*
 * Reply listing HealthResponseData entries under data, with _total, _size and _lastId all kept as
 * strings. Counts must be parsed before arithmetic, and they are null rather than zero when the
 * JSON omits them. Accessors pass the list by reference.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class HealthListResponse extends APIResponse{
	
	 private List<HealthResponseData> data;
	 private String _total;
	 private String _size;
	 private String _lastId;
	 
	 public List<HealthResponseData> getData() {
			return data;
		}
	 
	 public void setData(List<HealthResponseData> data) {
			this.data = data;
		}
	 
	 public String get_total() {
			return _total;
		}
     public void set_total(String _total) {
			this._total = _total;
		}
     public String get_size() {
			return _size;
		}
     public void set_size(String _size) {
			this._size = _size;
		}
    public String get_lastId() {
		return _lastId;
	}
    public void set_lastId(String _lastId) {
		this._lastId = _lastId;
	}

}
