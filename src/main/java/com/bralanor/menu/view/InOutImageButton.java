/*
 * Image button that shows or hides itself around an InOutAnimation. It becomes visible when such
 * an animation starts, and when it ends it goes GONE for an OUT direction or stays VISIBLE
 * otherwise.
 */
package com.bralanor.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.bralanor.menu.view.animation.InOutAnimation;

public class InOutImageButton extends ImageButton {
	private Animation animation;
	public InOutImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InOutImageButton(Context context) {
		super(context);
	}

	protected void onAnimationEnd() {
		super.onAnimationEnd();

		// Any other animation type leaves visibility unchanged.
		if (animation instanceof InOutAnimation) {
			setVisibility(((InOutAnimation) animation).direction == InOutAnimation.Direction.OUT ? View.GONE
					: View.VISIBLE);
		}
	}

	protected void onAnimationStart() {
		super.onAnimationStart();

		if (animation instanceof InOutAnimation) {
			setVisibility(View.VISIBLE);
		}
	}

	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		// Stored for the start and end callbacks, which run in later draw passes after this field
		// is set.
		this.animation = animation;
		this.getRootView().postInvalidate();
	}
}
