/*
 * Standalone reply type that does not extend APIResponse, so code typed to APIResponse cannot take
 * it. It holds its own metadata, a list of CirlceDTO under data, and _total and _size as strings
 * that need parsing before numeric use.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class CirlceDTOData {
	
	private ResponseMetadata _metadata;
	
	 private List<CirlceDTO> data;
	 private String _total;
	 private String _size;
	 
	 public ResponseMetadata get_metadata() {
			return _metadata;
		}
	 public void set_metadata(ResponseMetadata _metadata) {
			this._metadata = _metadata;
		}
	 public List<CirlceDTO> getData() {
			return data;
		}
	 public void setData(List<CirlceDTO> data) {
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
}
