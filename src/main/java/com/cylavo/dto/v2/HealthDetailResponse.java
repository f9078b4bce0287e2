/*
 * Keeps metadata in its own private field, and the overridden accessors read and write that field
 * instead of the inherited one.
 */
package com.cylavo.dto.v2;

public class HealthDetailResponse  extends APIResponse{
	private ResponseMetadata _metadata;
	
	@Override
	public ResponseMetadata get_metadata() {
		return _metadata;
	}
	@Override
	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}
}
