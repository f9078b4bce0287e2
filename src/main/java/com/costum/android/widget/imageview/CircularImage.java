package com.costum.android.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * <b>MaskedImage extension.</b>
 * <p/>
 * This class extends the MaskedImage in order to provide a simple mask extension.
 * <p/>
 * The Mask is a round/oval shape drawn onto the canvas.
 */
public class CircularImage extends MaskedImage {

	/**
	 * <b>Constructor.</b>
	 * <p/>
	 * 
	 * @param context
	 *            <code>android.content.Context</code>
	 */
	public CircularImage(Context context) {
		super(context);
	}

	/**
	 * <b>Constructor</b>
	 * <p/>
	 * 
	 * @param context
	 *            <code>android.content.Context</code>
	 * @param attrs
	 *            <code>android.util.attributeSet</code>
	 * @param defStyle
	 *            <code>int</code> Default Style
	 */
	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * <b>Constructor.</b>
	 * <p/>
	 * 
	 * @param context
	 *            <code>android.content.Context</code>
	 * @param attrs
	 *            <code>android.util.AttributeSet</code>
	 */
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * <b>createMask</b>
	 * <p/>
	 * Creates a round or oval shaped mask for the image.
	 * <p/>
	 * 
	 * @return Bitmap
	 */
	@Override
	public Bitmap createMask() {
		Bitmap mask = Bitmap
				.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		float left, top, right, bottom;
		left = top = 0;
		right = getWidth();
		bottom = getHeight();

		canvas.drawOval(new RectF(left, top, right, bottom), paint);
		return mask;
	}
}
