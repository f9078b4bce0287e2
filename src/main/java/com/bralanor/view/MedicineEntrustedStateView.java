/*
 * TextView whose background shows a status icon chosen by setStyle.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralanor.home.R;

public class MedicineEntrustedStateView extends TextView {

	public MedicineEntrustedStateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MedicineEntrustedStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MedicineEntrustedStateView(Context context) {
		super(context);
	}

	public void setStyle(int status) {
		int drawableId;

		// Statuses 0 to 3 each pick their own drawable. Any other value, such as -1 or 4, falls
		// back to the drawable for status 0.
		switch (status) {
		case 0:
			drawableId = R.drawable.ic_drugs_unasset;
			break;
		case 1:
			drawableId = R.drawable.ic_drugs_doing;
			break;
		case 2:
			drawableId = R.drawable.ic_drugs_done;
			break;
		case 3:
			drawableId = R.drawable.ic_drugs_del;
			break;
		default:
			drawableId = R.drawable.ic_drugs_unasset;
			break;
		}

		setBackgroundResource(drawableId);
	}
}
