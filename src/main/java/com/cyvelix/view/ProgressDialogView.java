/*
 * Shows a dialog with no title and a spinner. The constructor inflates the layout by name and
 * keeps its text view, so setText can change the message at any time.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 加载中对话框：转圈加提示文字。
 * Layout "progress_bar_style": a ProgressBar progress_dialog and a TextView progress_dialog_text.
 */
public class ProgressDialogView extends Dialog {
	private TextView textView;

	public ProgressDialogView(Context context) {
		super(context);
		ResourceIDFinder.init(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIDFinder.getResLayoutID("progress_bar_style"));
		textView = (TextView) findViewById(ResourceIDFinder.getResIdID("progress_dialog_text"));
		// Taps outside do not close it, while the back key still follows the dialog's cancelable
		// setting.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
