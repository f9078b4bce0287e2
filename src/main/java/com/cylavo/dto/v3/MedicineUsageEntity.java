/*
 * Plain holder of a medicine name, a before-or-after-meal marker and a dosage. Unlike
 * MedicineTimeSpans, its getters return null as stored, and it defines no equals or hashCode, so
 * instances compare by identity.
 */
package com.cylavo.dto.v3;

public class MedicineUsageEntity {
	String medicine_Name;
	String rice_beforeOrafter;
	String usage_dosage;

	public String getMedicine_Name() {
		return medicine_Name;
	}

	public void setMedicine_Name(String medicine_Name) {
		this.medicine_Name = medicine_Name;
	}

	public String getRice_beforeOrafter() {
		return rice_beforeOrafter;
	}

	public void setRice_beforeOrafter(String rice_beforeOrafter) {
		this.rice_beforeOrafter = rice_beforeOrafter;
	}

	public String getUsage_dosage() {
		return usage_dosage;
	}

	public void setUsage_dosage(String usage_dosage) {
		this.usage_dosage = usage_dosage;
	}

}
