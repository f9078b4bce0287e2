/*
 * Describes one vaccine entry with string id, name, functions, age and tip fields and a boolean
 * status. The age is kept as text, so no numeric comparison happens here. The class implements
 * Serializable without declaring a serialVersionUID, so the runtime derives one from the class
 * shape.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class VaccineData implements Serializable {
	private String id;
	private String vaccineName;
	private String functions;
	private String vaccineAge;
	private String topTip;
	private boolean status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVaccineName() {
		return vaccineName;
	}

	public void setVaccineName(String vaccineName) {
		this.vaccineName = vaccineName;
	}

	public String getFunctions() {
		return functions;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}

	public String getVaccineAge() {
		return vaccineAge;
	}

	public void setVaccineAge(String vaccineAge) {
		this.vaccineAge = vaccineAge;
	}

	public String getTopTip() {
		return topTip;
	}

	public void setTopTip(String topTip) {
		this.topTip = topTip;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
