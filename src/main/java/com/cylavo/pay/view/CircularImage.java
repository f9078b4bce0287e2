/*
 * Gives MaskedImage a mask bitmap the size of the view, holding a filled, anti-aliased black oval
 * that touches all four edges. For a square view the mask is a circle.
 */
package com.cylavo.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // Reads the view's current size, so this must run after layout. If the width or height is
        // zero, Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        float width = this.getWidth();
        float height = this.getHeight();

        final RectF oval = new RectF(0f, 0f, width, height);
        canvas.drawOval(oval, paint);

        return mask;
    }
}
