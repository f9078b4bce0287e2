/*
 * A serializable holder of a LocShoolList list, kept in poi_list, with accessors named after that
 * field.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.List;

public class LocShoolData implements Serializable {
	private List<LocShoolList> poi_list;

	public List<LocShoolList> getPoi_list() {
		return poi_list;
	}

	public void setPoi_list(List<LocShoolList> poi_list) {
		this.poi_list = poi_list;
	}

}
