package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A month of days: the month's title (child 0), the week day names (child 1) and the grid of day cells (child
 * 2), one {@link CalendarCellView} per {@link MonthCellDescriptor}. A click on a day of the month calls the
 * {@link Listener}.
 * <p>
 * With an OnTouchListener set (e.g. a gesture detector for swiping between months) the view takes every touch
 * for that listener, which hands the taps on to the grid, {@link #getChildAt(int) child 2}, in this view's
 * coordinates.
 */
public class MonthView extends LinearLayout {

	/** Whether the calendar is the family's (true) or the teacher's (false): which days can be opened. */
	public static boolean from;

	/** Told when a day is clicked. */
	public interface Listener {
		void handleClick(View v, MonthCellDescriptor cell);
	}

	private final TextView title;

	private final LinearLayout weekDays;

	private final Grid grid;

	private Calendar calendar;

	private List<List<MonthCellDescriptor>> cells;

	private int cellStartIndex;

	private Listener listener;

	private boolean touchListened;

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int padding = dp(8);

		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setTextColor(Color.DKGRAY);
		title.setPadding(0, padding, 0, padding);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		weekDays = new LinearLayout(context);
		weekDays.setOrientation(HORIZONTAL);
		weekDays.setPadding(0, 0, 0, padding / 2);
		addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		grid = new Grid(context);
		grid.setOrientation(VERTICAL);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the month of the given day. The day is kept (see {@link #getCalendar()}): the owner compares it with
	 * the day it asked the month's statuses for.
	 */
	public void init(Calendar month) {
		calendar = (Calendar) month.clone();
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);

		DateFormat monthFormat = Tool.getMonthDateFormat(getContext());
		MonthDescriptor descriptor = new MonthDescriptor(first.get(Calendar.MONTH), first.get(Calendar.YEAR),
				first.getTime(), monthFormat.format(first.getTime()));
		Logr.d("Init month view for %s", descriptor);
		title.setText(descriptor.getLabel());
		List<List<MonthCellDescriptor>> monthCells = Tool.getInstance().creatCells(first, descriptor);

		cellStartIndex = 0;
		if (!monthCells.isEmpty()) {
			for (MonthCellDescriptor cell : monthCells.get(0)) {
				if (cell.isCurrentMonth()) {
					break;
				}
				cellStartIndex++;
			}
			setWeekDays(monthCells.get(0));
		}
		initCell(monthCells, true);
	}

	/**
	 * Shows the cells.
	 *
	 * @param monthCells weeks of day cells
	 * @param animate whether the days fade in (a new month); false redraws them in place (new statuses)
	 */
	public void initCell(List<List<MonthCellDescriptor>> monthCells, boolean animate) {
		cells = monthCells;
		grid.removeAllViews();
		int height = dp(44);
		for (List<MonthCellDescriptor> week : monthCells) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (final MonthCellDescriptor cell : week) {
				CalendarCellView cellView = new CalendarCellView(getContext());
				cellView.setCell(cell);
				boolean open = cell.isCurrentMonth() && canOpen(cell.getisToday());
				cellView.setEnabled(open);
				if (open) {
					cellView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.handleClick(v, cell);
							}
						}
					});
				}
				row.addView(cellView, new LayoutParams(0, height, 1));
			}
			grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (animate) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(250);
			grid.startAnimation(fade);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * @return the day the month is shown for (a copy): the day given to {@link #init(Calendar)}, moved by whole
	 *         months by {@link #next()} and {@link #last()}
	 */
	public Calendar getCalendar() {
		return calendar == null ? null : (Calendar) calendar.clone();
	}

	/**
	 * Shows the next month.
	 */
	public void next() {
		Calendar month = getCalendar();
		month.add(Calendar.MONTH, 1);
		init(month);
	}

	/**
	 * Shows the previous month.
	 */
	public void last() {
		Calendar month = getCalendar();
		month.add(Calendar.MONTH, -1);
		init(month);
	}

	/**
	 * @return the weeks of day cells shown
	 */
	public List<List<MonthCellDescriptor>> getCells() {
		return cells;
	}

	/**
	 * @return number of cells of the previous month before the first day of the month
	 */
	public int getCellStartIndex() {
		return cellStartIndex;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		touchListened = l != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchListened || super.onInterceptTouchEvent(ev);
	}

	/**
	 * Days of the family's calendar open on normal, today and leave; the teacher's on normal, today and absent.
	 */
	private static boolean canOpen(int status) {
		if (from) {
			return status == 1 || status == -2 || status == 2;
		}
		return status == 1 || status == -2 || status == 0;
	}

	private void setWeekDays(List<MonthCellDescriptor> week) {
		weekDays.removeAllViews();
		DateFormat dayFormat = Tool.getDayDateFormat(getContext());
		for (MonthCellDescriptor cell : week) {
			TextView day = new TextView(getContext());
			day.setGravity(Gravity.CENTER);
			day.setTextColor(Color.GRAY);
			day.setText(dayFormat.format(cell.getDate()));
			weekDays.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The grid of days. Taps handed on by the owner's touch listener come in the month view's coordinates.
	 */
	private class Grid extends LinearLayout {

		Grid(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (!touchListened) {
				return super.dispatchTouchEvent(ev);
			}
			ev.offsetLocation(-getLeft(), -getTop());
			try {
				return super.dispatchTouchEvent(ev);
			} finally {
				ev.offsetLocation(getLeft(), getTop());
			}
		}
	}
}
