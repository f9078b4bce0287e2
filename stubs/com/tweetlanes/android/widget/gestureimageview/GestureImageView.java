/*
 * Stand-in for GestureImageView of the tweetlanes fork (com.tweetlanes.android.widget.gestureimageview): an
 * ImageView for a full-screen picture, here without the pinch-zoom gestures.
 */
package com.tweetlanes.android.widget.gestureimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
