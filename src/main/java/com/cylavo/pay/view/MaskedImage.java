package com.cylavo.pay.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The masked ImageView of this package's CircularImage: the one of com.bralanor.ui.views.
 */
public abstract class MaskedImage extends com.bralanor.ui.views.MaskedImage {

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
