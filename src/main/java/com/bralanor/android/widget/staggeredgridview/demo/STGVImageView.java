/*
 * Image view that darkens its drawable while pressed and sizes itself from its measured width and
 * a height-to-width ratio held in two public fields. Touch handling only swaps color filters and
 * then defers to the default handler, so clicks and long presses still work.
 */
package com.bralanor.android.widget.staggeredgridview.demo;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class STGVImageView extends ImageView {

    private static final float grayOffset = -25f;

    /**
     * This 4x5 color matrix leaves each channel unscaled but adds the offset to red, green and
     * blue, which darkens the image. Alpha is untouched.
     */
    private static final float[] pressedMatrix = new float[] { 1, 0, 0, 0, grayOffset, 0, 1, 0, 0,
            grayOffset, 0, 0, 1, 0, grayOffset, 0, 0, 0, 1, 0 };

    /**
     * Identity matrix, used to restore the original colors on release or cancel.
     */
    private static final float[] normalMatrix = new float[] { 1, 0, 0, 0, 0 , 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

    private ColorMatrixColorFilter pressedFilter;

    private ColorMatrixColorFilter normalFilter;

    public STGVImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public STGVImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STGVImageView(Context context) {
        super(context);
    }

    public int mWidth = 0;
    public int mHeight = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(getDrawable() != null){
                // Filters are built on first use and cached for later presses.
                if (pressedFilter == null) {
                    pressedFilter = new ColorMatrixColorFilter(pressedMatrix);
                }
                getDrawable().setColorFilter(pressedFilter);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if(getDrawable() != null){
                if (normalFilter == null) {
                    normalFilter = new ColorMatrixColorFilter(normalMatrix);
                }
                getDrawable().setColorFilter(normalFilter);
            }
            break;
        }

        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height is width * mHeight / mWidth in integer arithmetic, so mWidth must be set non-zero
        // before layout. With 360 px available and both fields at 200, the view measures 360 by
        // 360.
        setMeasuredDimension(specWidthSize, specWidthSize * mHeight / mWidth);
    }
}
