package com.bralanor.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

/**
 * Animates the play button of a voice message while it plays: messages 0, 1 and 2 show a speaker with 1, 2 or 3
 * sound waves at the left of the button; message 3 puts the button's own icons back.
 */
public class AudioAnimationHandler extends Handler {

	/** Message that ends the animation. */
	public static final int STOP = 3;

	private final Button button;

	private final boolean animate;

	private final Drawable[] original;

	private final Drawable[] frames = new Drawable[3];

	/**
	 * @param context context of the button
	 * @param button the play button
	 * @param animate whether to show the frames (false only restores the button at the end)
	 */
	public AudioAnimationHandler(Context context, Button button, boolean animate) {
		super(Looper.getMainLooper());
		this.button = button;
		this.animate = animate;
		this.original = button.getCompoundDrawables();
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new SpeakerDrawable(i + 1, button.getCurrentTextColor(), size);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 1:
		case 2:
			if (animate) {
				button.setCompoundDrawables(frames[msg.what], original[1], original[2], original[3]);
			}
			break;
		case STOP:
			button.setCompoundDrawables(original[0], original[1], original[2], original[3]);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * A speaker with a number of sound waves.
	 */
	private static class SpeakerDrawable extends Drawable {

		private final int waves;

		private final int size;

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SpeakerDrawable(int waves, int color, int size) {
			this.waves = waves;
			this.size = size;
			paint.setColor(color);
			paint.setStrokeWidth(Math.max(1, size / 10f));
			setBounds(0, 0, size, size);
		}

		@Override
		public void draw(Canvas canvas) {
			float s = size;
			paint.setStyle(Paint.Style.FILL);
			Path speaker = new Path();
			speaker.moveTo(s * 0.05f, s * 0.35f);
			speaker.lineTo(s * 0.2f, s * 0.35f);
			speaker.lineTo(s * 0.4f, s * 0.15f);
			speaker.lineTo(s * 0.4f, s * 0.85f);
			speaker.lineTo(s * 0.2f, s * 0.65f);
			speaker.lineTo(s * 0.05f, s * 0.65f);
			speaker.close();
			canvas.drawPath(speaker, paint);
			paint.setStyle(Paint.Style.STROKE);
			for (int i = 1; i <= waves; i++) {
				float r = s * 0.18f * i;
				RectF arc = new RectF(s * 0.4f - r, s * 0.5f - r, s * 0.4f + r, s * 0.5f + r);
				canvas.drawArc(arc, -45, 90, false, paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return size;
		}

		@Override
		public int getIntrinsicHeight() {
			return size;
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
