package com.squareup.timessquare;

import java.util.Date;

/**
 * A month shown by {@link MonthView}.
 */
public class MonthDescriptor {

	private final int month;

	private final int year;

	private final Date date;

	private final String label;

	/**
	 * @param month month, 0 for January (as {@link java.util.Calendar#MONTH})
	 * @param year year
	 * @param date first day of the month
	 * @param label title of the month
	 */
	public MonthDescriptor(int month, int year, Date date, String label) {
		this.month = month;
		this.year = year;
		this.date = date;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public Date getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "MonthDescriptor{label='" + label + "', month=" + month + ", year=" + year + '}';
	}
}
