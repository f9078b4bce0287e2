/*
 * Plain holder pairing a time span with a status, kept here as a String rather than the int used
 * in TimespansFeedData, and with a single MedicineUsageEntity instead of a list.
 */
package com.cylavo.dto.v3;

public class TimespansFeedEntity {
	String status;
	String timespan;

	MedicineUsageEntity medicine_Usage;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimespan() {
		return timespan;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}

	public MedicineUsageEntity getMedicine_Usage() {
		return medicine_Usage;
	}

	public void setMedicine_Usage(MedicineUsageEntity medicine_Usage) {
		this.medicine_Usage = medicine_Usage;
	}

}
