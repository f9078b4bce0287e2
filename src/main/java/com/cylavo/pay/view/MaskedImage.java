package com.cylavo.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable through a mask: only where the mask from {@link #createMask()} is opaque
 * (e.g. an oval for a round avatar). The mask is made again when the view's size changes.
 */
public abstract class MaskedImage extends ImageView {

	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private Bitmap mask;

	private Paint paint;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return a bitmap of the view's size, opaque where the image shows
	 */
	public abstract Bitmap createMask();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (paint == null) {
			paint = new Paint();
			paint.setFilterBitmap(false);
			paint.setXfermode(MASK_XFERMODE);
		}
		int layer = canvas.saveLayer(0.0f, 0.0f, width, height, null);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		if (mask == null || mask.isRecycled()) {
			mask = createMask();
		}
		canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
		canvas.restoreToCount(layer);
	}
}
