/*
 * Calendar-grid helpers. A lazily created singleton builds a month's rows of MonthCellDescriptor
 * cells, seven per row, starting from the first day of the week that holds the 1st. Also provides
 * same-day and same-month comparisons, and date formatters whose patterns come from string
 * resources in the default locale.
 */
package com.squareup.timessquare;

import android.content.Context;

import com.cylavo.network.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历表格工具类
 */
public class Tool {

	private static Tool instance;

	/**
	 * Creates the single instance on the first call and returns that same instance afterward.
	 */
	public static Tool getInstance() {
		if (instance == null) {
			instance = new Tool();
		}

		return instance;
	}

	public List<List<MonthCellDescriptor>> creatCells(Calendar monthCal,
			MonthDescriptor month) {
		Calendar startCal = Calendar.getInstance(Locale.getDefault());
		startCal.setTime(monthCal.getTime());
		List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();

		// Start from the first day of the month
		startCal.set(Calendar.DAY_OF_MONTH, 1);

		// Step back to the first day of that week
		int todayMonth = startCal.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = startCal.getFirstDayOfWeek();
		// This steps back to the start of the week. For example, with weeks starting on Sunday (1)
		// and the 1st falling on Wednesday (4), offset = -3. With weeks starting on Monday (2) and
		// the 1st on a Sunday (1), offset = 1 becomes -6.
		int offset = firstDayOfWeek - todayMonth;
		if (offset > 0) {
			offset -= 7;
		}
		startCal.add(Calendar.DATE, offset);

		// Build week rows until the calendar has passed the described month
		while (startCal.get(Calendar.MONTH) < (month.getMonth() + 1)
				|| startCal.get(Calendar.YEAR) < month.getYear()) {
			// For December, getMonth() + 1 is 12, so the month test stays true into January. This
			// year check then ends the loop.
			if (startCal.get(Calendar.YEAR) <= month.getYear()) {
				Logr.d("Building week row starting at %s", startCal.getTime());
				List<MonthCellDescriptor> weekCells = new ArrayList<MonthCellDescriptor>();
				cells.add(weekCells);
				for (int c = 0; c < 7; c++) {
					Date date = startCal.getTime();
					boolean isCurrentMonth = startCal.get(Calendar.MONTH) == month
							.getMonth();
					boolean isSaturdayOrSunday = (startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
							|| startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
					boolean isToday = sameDate(startCal,
							Calendar.getInstance());
					// Marks today's cell with -2 and every other cell with -1.
					int value = isToday ? -2 : -1;
					weekCells.add(new MonthCellDescriptor(date,
							isCurrentMonth, false, false, value,
							isSaturdayOrSunday,
							false, startCal.get(Calendar.DATE), MonthCellDescriptor.RangeState.NONE));
					// After seven steps, startCal sits on the first day of the next row, which the
					// while condition then tests.
					startCal.add(Calendar.DATE, 1);
				}
			} else {
				break;
			}
		}
		return cells;
	}

	/**
	 * Compares year, month and day of month only, so time of day is ignored.
	 */
	public boolean sameDate(Calendar cal, Calendar otherCal) {
		return cal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)
				&& cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
				&& cal.get(Calendar.DATE) == otherCal.get(Calendar.DATE);

	}

	public boolean sameDatemonth(Calendar cal, Calendar otherCal) {

		return cal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)
				&& cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR);
	}

	/**
	 * Formatter for month cell titles, pattern from month_name_format.
	 */
	public static DateFormat getMonthDateFormat(Context context) {

		// Builds a new formatter on each call, using the pattern stored in the month_name_format
		// resource.
		return new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.getDefault());
	}

	/**
	 * Formatter for day cell header, pattern from day_name_format.
	 */
	public static DateFormat getDayDateFormat(Context context) {

		return new SimpleDateFormat(context.getString(R.string.day_name_format) , Locale.getDefault());
	}

	
	/**
	 * Medium date format of the default locale.
	 */
	public static DateFormat getfullDateFormat() {

		return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
	}
}
