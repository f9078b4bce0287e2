/*
 * Paged list of NewTopicFunctionData entries that declares its own _metadata field instead of
 * extending APIResponse. Unlike the other paged responses here, _total and _size are strings, so
 * they must be parsed before any arithmetic.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

public class NewTopicFunction implements Serializable {
	private static final long serialVersionUID = 1L;

	private ResponseMetadata _metadata;

	private List<NewTopicFunctionData> data;

	private String _total;

	private String _size;

	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}

	public List<NewTopicFunctionData> getData() {
		return data;
	}

	public void setData(List<NewTopicFunctionData> data) {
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
