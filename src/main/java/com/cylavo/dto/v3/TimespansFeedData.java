/*
 * Groups the medicine entries for one time span with a completion status. It offers a completeness
 * check and removal by value over that list. The nested classes only hold constants: the three
 * span labels and the two status values.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimespansFeedData implements Serializable {
	private static final long serialVersionUID = 3422155272006541009L;
	/**
	 * 早中晚时间段
	 */
	private String timespan;

	/**
	 * Starts at 0, which is DrinkStata.S_UNFINISH, until setStatus is called.
	 */
	private int status;
	/**
	 * 该用药信息的基本类
	 */
	private List<MedicineTimeSpans> medicine_Usage;

	public class TimeSpanValue {
		public static final String TS_M = "早";
		public static final String TS_Z = "中";
		public static final String TS_N = "晚";
	}

	public class DrinkStata {
		/** 完成用药 */
		public static final int S_FINISH = 1;
		/** 未完成用药 */
		public static final int S_UNFINISH = 0;
	}

	public String getTimespan() {
		return timespan;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Creates and keeps an empty list on the first call when none is set, so callers can add to
	 * the returned list directly and later checks see a non-null list.
	 */
	public List<MedicineTimeSpans> getTimespans() {
		if (medicine_Usage == null) {
			medicine_Usage = new ArrayList<MedicineTimeSpans>();
		}
		return medicine_Usage;
	}

	public void setTimespans(List<MedicineTimeSpans> medicine_Usage) {
		this.medicine_Usage = medicine_Usage;
	}

	/**
	 * Returns true for a null or empty list. getMedicineUsageDosage and getRice_beforeOrafter turn
	 * null into an empty string, so in practice only an entry with a null medicine name makes this
	 * false.
	 */
	public boolean isAllData() {
		boolean ret = true;
		if (medicine_Usage != null && medicine_Usage.size() > 0) {
			int size = medicine_Usage.size();
			for (int i = 0; i < size; i++) {
				boolean medicineNameEmpty = medicine_Usage.get(i).getMedicineName() == null;
				boolean medicineUsageDosageEmpty = medicine_Usage.get(i).getMedicineUsageDosage() == null;
				boolean riceBeforeOrAfterEmpty = medicine_Usage.get(i).getRice_beforeOrafter() == null;
				if (medicineNameEmpty || medicineUsageDosageEmpty || riceBeforeOrAfterEmpty) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The argument order differs from the MedicineTimeSpans constructor. The probe has no
	 * timespan, which equals ignores, so List.remove drops the first entry that matches name,
	 * marker and dosage. It returns false when the list is null, empty or has no match.
	 */
	public boolean delMedicineTimeSpan(String name, String usageDosage, String before) {
		MedicineTimeSpans medicineTimeSpans = new MedicineTimeSpans(name, before, usageDosage);
		return medicine_Usage != null && medicine_Usage.size() > 0 && medicine_Usage.remove(medicineTimeSpans);
	}

}
