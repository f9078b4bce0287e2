package com.squareup.timessquare;

import java.util.Date;

/**
 * A day cell of {@link MonthView}. Besides the date it holds the day's status ("isToday"): -1 nothing known,
 * -2 today with nothing known yet, else the safe pickup status the server gives (0 absent, 1 normal, 2 leave).
 */
public class MonthCellDescriptor {

	/** Place of the day in a selected range of days. */
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}

	private final Date date;

	private final boolean isCurrentMonth;

	private final boolean isSelectable;

	private boolean isSelected;

	private int isToday;

	private final boolean isWeekend;

	private final boolean isHighlighted;

	private final int value;

	private final RangeState rangeState;

	/**
	 * @param date the day
	 * @param isCurrentMonth whether the day belongs to the month shown
	 * @param isSelectable whether the day may be selected
	 * @param isSelected whether the day is selected
	 * @param isToday the day's status (see the class comment)
	 * @param isWeekend whether the day is a Saturday or Sunday
	 * @param isHighlighted whether the day is highlighted
	 * @param value day of the month
	 * @param rangeState place in a selected range
	 */
	public MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable, boolean isSelected,
			int isToday, boolean isWeekend, boolean isHighlighted, int value, RangeState rangeState) {
		this.date = date;
		this.isCurrentMonth = isCurrentMonth;
		this.isSelectable = isSelectable;
		this.isSelected = isSelected;
		this.isToday = isToday;
		this.isWeekend = isWeekend;
		this.isHighlighted = isHighlighted;
		this.value = value;
		this.rangeState = rangeState;
	}

	public Date getDate() {
		return date;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isWeekend() {
		return isWeekend;
	}

	/**
	 * @return the day's status (see the class comment)
	 */
	public int getisToday() {
		return isToday;
	}

	/**
	 * @param isToday the day's status (see the class comment)
	 */
	public void setisToday(int isToday) {
		this.isToday = isToday;
	}

	/**
	 * @return day of the month
	 */
	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "MonthCellDescriptor{date=" + date + ", value=" + value + ", isCurrentMonth=" + isCurrentMonth
				+ ", isSelectable=" + isSelectable + ", isSelected=" + isSelected + ", isToday=" + isToday
				+ ", isWeekend=" + isWeekend + ", isHighlighted=" + isHighlighted + ", rangeState=" + rangeState
				+ '}';
	}
}
