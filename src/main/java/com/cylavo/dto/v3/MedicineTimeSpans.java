/*
 * Holds one medicine entry: a name, a before-or-after-meal marker, a dosage and a time point. The
 * two null-safe getters feed getPlan, which packs the marker and dosage into one string, and
 * setRice_beforeOrafterAndMedicineUsageDosage parses such a string back. Equality ignores
 * timespan, so TimespansFeedData can remove an entry by building a fresh one from the name, marker
 * and dosage alone.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

public class MedicineTimeSpans implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 用药的两个时间段 */
	private String rice_beforeOrafter;
	/** 时间点 */
	private String timespan;
	/** 药物名称 */
	private String medicine_Name;
	/** 服用剂量 */
	private String usage_dosage;

	public MedicineTimeSpans() {
	}

	public MedicineTimeSpans(String medicine_Name, String rice_beforeOrafter, String usage_dosage) {
		this.medicine_Name = medicine_Name;
		this.rice_beforeOrafter = rice_beforeOrafter;
		this.usage_dosage = usage_dosage;
	}

	public String getMedicineName() {
		return medicine_Name;
	}

	public void setMedicineName(String medicine_Name) {
		this.medicine_Name = medicine_Name;
	}

	public String getRice_beforeOrafter() {
		if(rice_beforeOrafter == null)
			return "";
		return rice_beforeOrafter;
	}

	public void setRice_beforeOrafter(String rice_beforeOrafter) {
		this.rice_beforeOrafter = rice_beforeOrafter;
	}

	public String getTimespan() {
		return timespan;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}

	public String getMedicineUsageDosage() {
		if(usage_dosage == null)
			return "";
		return usage_dosage;
	}

	public void setMedicineUsageDosage(String usage_dosage) {
		this.usage_dosage = usage_dosage;
	}

	/**
	 * Any plan that does not start with 饭前 is stored as 饭后, even an empty one. The dosage is
	 * everything after the last comma, or the whole string when there is no comma, because
	 * lastIndexOf gives -1 and -1 + 1 = 0. A null plan throws NullPointerException. Example:
	 * 饭前用药,2片 gives 饭前 and 2片.
	 */
	public void setRice_beforeOrafterAndMedicineUsageDosage(String plan) {
		this.rice_beforeOrafter = plan.startsWith("饭前") ? "饭前" : "饭后";
		this.usage_dosage = plan.substring(plan.lastIndexOf(",") + 1);
	}

	/**
	 * A null marker or dosage shows as empty text. For example, 饭后 and 1粒 give 饭后用药,1粒, and the
	 * setter above parses that back unchanged as long as the dosage has no comma.
	 */
	public String getPlan() {
		StringBuilder sb = new StringBuilder();
		sb.append(getRice_beforeOrafter()).append("用药").append(",").append(getMedicineUsageDosage());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((medicine_Name == null) ? 0 : medicine_Name.hashCode());
		result = prime * result + ((rice_beforeOrafter == null) ? 0 : rice_beforeOrafter.hashCode());
		result = prime * result + ((usage_dosage == null) ? 0 : usage_dosage.hashCode());
		return result;
	}

	/**
	 * Compares the raw fields, so a null dosage and an empty one differ here even though both
	 * getters return an empty string for them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MedicineTimeSpans other = (MedicineTimeSpans) obj;
		if (medicine_Name == null) {
			if (other.medicine_Name != null)
				return false;
		} else if (!medicine_Name.equals(other.medicine_Name))
			return false;
		if (rice_beforeOrafter == null) {
			if (other.rice_beforeOrafter != null)
				return false;
		} else if (!rice_beforeOrafter.equals(other.rice_beforeOrafter))
			return false;
		if (usage_dosage == null) {
			if (other.usage_dosage != null)
				return false;
		} else if (!usage_dosage.equals(other.usage_dosage))
			return false;
		return true;
	}
}
