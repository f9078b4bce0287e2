/*
 * Reply that wraps one Contacts object under data, with the inherited metadata.
 */
package com.cylavo.dto.v2;

public class ContactsResonse extends APIResponse{
	private Contacts data;

	public Contacts getData() {
		return data;
	}

	public void setData(Contacts data) {
		this.data = data;
	}
}
