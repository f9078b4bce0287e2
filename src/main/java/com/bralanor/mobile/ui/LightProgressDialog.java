package com.bralanor.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog in the light theme: a spinner beside a message.
 */
public class LightProgressDialog {

	private LightProgressDialog() {
	}

	/**
	 * Creates (without showing) a progress dialog.
	 *
	 * @param activity owner of the dialog
	 * @param messageRes string resource of the message
	 * @return the dialog
	 */
	public static AlertDialog create(Activity activity, int messageRes) {
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(padding, padding, padding, padding);

		ProgressBar progress = new ProgressBar(activity);
		progress.setIndeterminate(true);
		content.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView message = new TextView(activity);
		message.setText(messageRes);
		message.setTextColor(Color.DKGRAY);
		message.setTextSize(16);
		message.setPadding(padding, 0, 0, 0);
		content.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setView(content);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
