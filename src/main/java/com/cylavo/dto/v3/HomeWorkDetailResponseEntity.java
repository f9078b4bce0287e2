/*
 * Carries one HomeWorkDetailEntity as data. The metadata overrides read and write the inherited
 * _metadata field directly, so that field must stay visible to subclasses of APIResponse.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.ResponseMetadata;

public class HomeWorkDetailResponseEntity extends APIResponse {
	private HomeWorkDetailEntity data;

	@Override
	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	@Override
	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}

	public HomeWorkDetailEntity getData() {
		return data;
	}

	public void setData(HomeWorkDetailEntity data) {
		this.data = data;
	}

}
