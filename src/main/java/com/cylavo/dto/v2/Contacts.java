/*
 * Payload with two lists. The Friend list lives in the field contacts, so under Gson's default
 * field naming it is read from the JSON key "contacts", even though its accessors are getFriends
 * and setFriends.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class Contacts implements Serializable {

	private ArrayList<Friend> contacts;
	
	private ArrayList<ContactFilter> schools;

	public ArrayList<Friend> getFriends() {
		return contacts;
	}

	public void setFriends(ArrayList<Friend> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<ContactFilter> getSchools() {
		return schools;
	}

	public void setSchools(ArrayList<ContactFilter> schools) {
		this.schools = schools;
	}
	
}
