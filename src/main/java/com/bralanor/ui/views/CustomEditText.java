/*
 * Draws a 2px rounded-rectangle outline around the text field on each draw, in one color when
 * focused and another when not, then lets EditText draw its content on top.
 */
package com.bralanor.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A simple way to get a RoundRect stroke around an EditText box. Mutable border color depending on focus.
 */
public class CustomEditText extends EditText
{

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Focus decides the stroke color, so the border changes whenever the view redraws after a
        // focus change.
        if (this.isFocused()) {
            paint.setColor(Color.parseColor("#FF9A00"));
        } else {
            paint.setColor(Color.parseColor("#FF0000"));
        }
        // Adding the scroll offsets keeps the rectangle fixed to the visible box while the text
        // scrolls. The insets are 2px on the left and top, 3px on the right and 1px on the bottom.
        canvas.drawRoundRect(new RectF(getScrollX() + 2, getScrollY() + 2, getWidth() - 3 + getScrollX(),
                                       getHeight() + getScrollY() - 1), 3, 3, paint);
        // Called after the border is drawn, so the text and cursor paint over it.
        super.onDraw(canvas);
    }
    
}
