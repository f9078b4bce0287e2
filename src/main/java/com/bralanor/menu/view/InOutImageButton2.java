/*
 * Frame layout with the same visibility handling as InOutImageButton: it becomes visible when an
 * InOutAnimation starts, and on its end goes GONE for an OUT direction, else VISIBLE. Each
 * constructor also calls setupIcon, which reads the first attribute of the InOutImageButton
 * styleable. When that attribute names a resource, setupIcon adds an ImageView showing it as a
 * wrap_content child.
 */
package com.bralanor.menu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralanor.home.R;
import com.bralanor.menu.view.animation.InOutAnimation;

public class InOutImageButton2 extends FrameLayout {
	
	private Animation animation;
	private ImageView imageView = null;
	
	public InOutImageButton2(Context context) {
		super(context);
		setupIcon(context, null, 0);
	}
	
	public InOutImageButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupIcon(context, attrs, 0);
	}
	
	public InOutImageButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupIcon(context, attrs, defStyle);
	}
	
	// If an icon resource is defined in the attributes, add it as an image view.
	private void setupIcon(Context context, AttributeSet attrs, int defStyle) {
		// Stays 0 when no attributes are given or the icon attribute is absent, and then no child
		// is added.
		int resource = 0;
		if(attrs!=null){
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InOutImageButton);
			resource = a.getResourceId(0, 0);
			// The TypedArray must be recycled once read so the framework can reuse it.
			a.recycle();
		}
		
		Log.d("InOutImageButton", String.valueOf(resource));
		if (resource >0){
			imageView = new ImageView(getContext());
			imageView.setImageResource(resource);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(imageView, layoutParams);
		}
	}
	
	protected void onAnimationEnd() {
		super.onAnimationEnd();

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
		// Stored for the start and end callbacks, which run in later draw passes.
		this.animation = animation;
		this.getRootView().postInvalidate();
	}
}
