/*
 * EditText whose paste menu action first reads the clipboard text, then, like every other menu
 * action, falls through to the standard handling.
 */
package com.bralanor.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {
	private Context context;
	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PasteEditText(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			// Uses the older android.text ClipboardManager, whose getText returns the contents as
			// a CharSequence.
			ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
			String str = clipboard.getText().toString();
		}
		return super.onTextContextMenuItem(id);
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Only forwards to EditText, so text changes behave as usual.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
}
