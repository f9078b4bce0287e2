/*
 * Carries a list of HotcontentItemData in a field named data, which is exposed through getContacts
 * and setContacts. The metadata overrides read and write the inherited _metadata field directly.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.ResponseMetadata;

import java.util.ArrayList;

public class HotContentsResponse extends APIResponse {

	private ArrayList<HotcontentItemData> data;

	public ArrayList<HotcontentItemData> getContacts() {
		return data;
	}

	public void setContacts(ArrayList<HotcontentItemData> contacts) {
		this.data = contacts;
	}

	@Override
	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	@Override
	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}

}
