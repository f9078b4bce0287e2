package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A day of {@link MonthView}: its number on a disc coloured by the day's status (green normal, red absent,
 * orange leave, blue ring for today).
 */
public class CalendarCellView extends TextView {

	private static final int COLOR_NORMAL = 0xFF5BB75B;

	private static final int COLOR_ABSENT = 0xFFE5534B;

	private static final int COLOR_LEAVE = 0xFFF0A030;

	private static final int COLOR_TODAY = 0xFF3C8DDE;

	private int toDay = -1;

	public CalendarCellView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Shows the day of a cell.
	 */
	public void setCell(MonthCellDescriptor cell) {
		toDay = cell.getisToday();
		setText(String.valueOf(cell.getValue()));
		int color = disc(toDay);
		if (!cell.isCurrentMonth()) {
			setTextColor(Color.LTGRAY);
			setBackgroundDrawable(null);
		} else if (color != 0) {
			setTextColor(toDay == -2 ? COLOR_TODAY : Color.WHITE);
			setBackgroundDrawable(new Disc(color, toDay == -2));
		} else {
			setTextColor(cell.isWeekend() ? COLOR_ABSENT : Color.DKGRAY);
			setBackgroundDrawable(null);
		}
	}

	/**
	 * @return the day's status: -1 nothing known, -2 today, 0 absent, 1 normal, 2 leave
	 */
	public int getToDay() {
		return toDay;
	}

	private static int disc(int status) {
		switch (status) {
		case 0:
			return COLOR_ABSENT;
		case 1:
			return COLOR_NORMAL;
		case 2:
			return COLOR_LEAVE;
		case -2:
			return COLOR_TODAY;
		default:
			return 0;
		}
	}

	/**
	 * A filled disc (or a ring), centred, as large as the cell's smaller side allows.
	 */
	private static class Disc extends Drawable {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Disc(int color, boolean ring) {
			paint.setColor(color);
			if (ring) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float radius = Math.min(bounds.width(), bounds.height()) / 2f - 4;
			if (radius > 0) {
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
			paint.setColorFilter(filter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
