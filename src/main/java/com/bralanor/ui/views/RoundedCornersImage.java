/*
 * Image view whose createMask builds a view-sized ARGB bitmap holding an opaque black rounded
 * rectangle, its corner radius read in pixels from the first RoundedCornersImage styleable
 * attribute.
 */
package com.bralanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bralanor.home.R;

public class RoundedCornersImage extends MaskedImage {
	
	private static final int DEFAULT_RADIUS = 3;

    private int cornerRadius = DEFAULT_RADIUS;
	
	
	public RoundedCornersImage(Context context) {
		super(context);
		cornerRadius = 0;
        new StringBuilder().append("Radius size = "); 
	}
	
	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);  
		// Converted to whole pixels; without the attribute the radius is 0, giving square corners,
		// so DEFAULT_RADIUS is replaced in both constructors.
		cornerRadius = style.getDimensionPixelSize(0, 0);
		style.recycle();
		new StringBuilder().append("Radius size = "); 
	}

	@Override
	public Bitmap createMask() {
		// Recreated on each call at the current size; width and height must be above zero, as
		// Bitmap.createBitmap rejects zero dimensions.
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mask);
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(0xff000000);
	    float width = (float) getWidth();
	    float height = (float) getHeight();
	    RectF roundRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(roundRect, (float) cornerRadius, (float) cornerRadius, paint);
	      
        return mask;
    }
	
}
