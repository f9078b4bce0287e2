/*
 * A serializable holder of a HotcontentItemData list. The list is stored in hotContents but is
 * reached through the getContacts and setContacts accessors.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.ArrayList;

public class HotcontentsData implements Serializable {

	private ArrayList<HotcontentItemData> hotContents;

	public ArrayList<HotcontentItemData> getContacts() {
		return hotContents;
	}

	public void setContacts(ArrayList<HotcontentItemData> contacts) {
		this.hotContents = contacts;
	}

}
