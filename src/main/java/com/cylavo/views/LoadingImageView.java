package com.cylavo.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the "loading / no data" panels. {@link #startAnimation()} runs the frame animation of its image
 * or background (an animation-list drawable); the animation stops when the view leaves the window.
 */
public class LoadingImageView extends ImageView {

	public LoadingImageView(Context context) {
		super(context);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts the frame animation of the image or background, if it has one.
	 */
	public void startAnimation() {
		AnimationDrawable animation = animation();
		if (animation != null && !animation.isRunning()) {
			animation.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		AnimationDrawable animation = animation();
		if (animation != null) {
			animation.stop();
		}
		super.onDetachedFromWindow();
	}

	private AnimationDrawable animation() {
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			return (AnimationDrawable) drawable;
		}
		drawable = getBackground();
		if (drawable instanceof AnimationDrawable) {
			return (AnimationDrawable) drawable;
		}
		return null;
	}
}
