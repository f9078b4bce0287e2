/*
 * API response whose data is a concrete ArrayList of VaccineData entries rather than the List
 * interface type.
 */
package com.cylavo.dto.v2;

import java.util.ArrayList;

public class VaccineResponse extends APIResponse {

	private ArrayList<VaccineData> data;

	public ArrayList<VaccineData> getData() {
		return data;
	}

	public void setData(ArrayList<VaccineData> data) {
		this.data = data;
	}

}
