/*
 * Draws each line of the existing Layout itself, keeping the layout's line breaks and baselines
 * and changing only where characters sit across the line. Paragraph-ending lines and lines under
 * two characters are drawn whole; the rest go to drawJustified, which places characters one at a
 * time.
 */
package com.cylavo.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that justifies its text: each full line is spread over the whole width by widening the gaps between
 * its characters. The last line of a paragraph stays as it is.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		// Before the first layout pass there is no Layout, so normal TextView drawing is used.
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int left = getCompoundPaddingLeft();
		int top = getExtendedPaddingTop();
		float available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int count = layout.getLineCount();
		for (int i = 0; i < count; i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			float y = top + layout.getLineBaseline(i);
			boolean paragraphEnd = i == count - 1 || line.endsWith("\n");
			String shown = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
			if (paragraphEnd || shown.length() < 2) {
				canvas.drawText(shown, left, y, paint);
			} else {
				drawJustified(canvas, shown, left, y, available, paint);
			}
		}
	}

	private static void drawJustified(Canvas canvas, String line, float left, float y, float available,
			TextPaint paint) {
		float width = paint.measureText(line);
		// Example: with available 200, a measured width of 180 and 11 characters, gap = 20 / 10 =
		// 2 px after each character but the last. Callers pass at least 2 characters, so the
		// divisor is never zero.
		float gap = (available - width) / (line.length() - 1);
		// A line measuring wider than the space gives a negative gap; clamping it keeps the
		// characters from overlapping.
		if (gap < 0) {
			gap = 0;
		}
		float x = left;
		for (int i = 0; i < line.length(); i++) {
			String c = String.valueOf(line.charAt(i));
			canvas.drawText(c, x, y, paint);
			x += paint.measureText(c) + gap;
		}
	}
}
