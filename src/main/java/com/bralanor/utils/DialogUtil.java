package com.bralanor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Progress ("please wait") dialogs and confirmation dialogs.
 */
public class DialogUtil {

	private DialogUtil() {
	}

	/** A progress dialog with a title and a message. */
	public static ProgressDialog show(Activity activity, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/** A progress dialog that says it is loading. */
	public static Dialog show(Activity activity) {
		return show(activity, null, "正在加载，请稍后...");
	}

	/** Closes dialog if it is showing; null is allowed. */
	public static void dismiss(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// its window has gone with the activity
		}
	}

	/**
	 * Asks to confirm: message and title (either may be empty), an OK button with okText that calls listener,
	 * and a cancel button.
	 */
	public static void showSelectDailog(Context context, String message, String title, String okText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		builder.setPositiveButton(okText, listener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Asks to confirm with title and message; OK calls listener, cancel closes. Back and touches outside do not
	 * close it.
	 */
	public static void showDailogCancle(Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
