package com.bralanor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small "delete" popup shown over a long-pressed view.
 */
public class PopupWindowUtil {

	private PopupWindowUtil() {
	}

	/**
	 * @param onDelete called when the "删除" button is tapped, after the popup has closed
	 */
	public static PopupWindow init(Context context, final View.OnClickListener onDelete) {
		TextView button = new TextView(context);
		button.setText("删除");
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 10);
		button.setPadding(2 * padding, padding, 2 * padding, padding);
		final PopupWindow popup = new PopupWindow(button, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside or Back close the popup
		popup.setBackgroundDrawable(new ColorDrawable(0xcc000000));
		popup.setOutsideTouchable(true);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (onDelete != null) {
					onDelete.onClick(v);
				}
			}
		});
		return popup;
	}

	/** Shows popup centred over anchor. */
	public static void show(PopupWindow popup, View anchor) {
		View content = popup.getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		int y = -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
		popup.showAsDropDown(anchor, x, y);
	}
}
