package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 提示对话框：标题、内容和一个或两个按钮。
 * Layout "message_box_layout": TextViews dialogTitle and dialogText; a single-button bar
 * btnLayoutSingle holding dialogBtn; a two-button bar btnLayoutDouble holding dialogLeftBtn and
 * dialogRightBtn. Dialog style "messagebox_style" when it exists.
 * With only button 1 the single bar shows it; with button 2 as well, button 1 is on the left. A
 * button without a listener closes the box; one with a listener leaves that to the listener.
 */
public class MessageBox {
	private Context context;
	private Dialog dialog;
	private String title;
	private String message;
	private String button1Text;
	private String button2Text;
	private onClickListener button1Listener;
	private onClickListener button2Listener;

	public interface onClickListener {
		void onClick(MessageBox messageBox);
	}

	public MessageBox(Context context) {
		this.context = context;
		ResourceIDFinder.init(context);
	}

	public MessageBox setTitle(String title) {
		this.title = title;
		return this;
	}

	public MessageBox setMessage(String message) {
		this.message = message;
		return this;
	}

	public MessageBox setButton1(String text, onClickListener listener) {
		this.button1Text = text;
		this.button1Listener = listener;
		return this;
	}

	public MessageBox setButton2(String text, onClickListener listener) {
		this.button2Text = text;
		this.button2Listener = listener;
		return this;
	}

	public void show() {
		if (dialog == null) {
			dialog = new Dialog(context, ResourceIDFinder.getResStyleID("messagebox_style"));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(ResourceIDFinder.getResLayoutID("message_box_layout"));
			((TextView) dialog.findViewById(ResourceIDFinder.getResIdID("dialogTitle"))).setText(title);
			((TextView) dialog.findViewById(ResourceIDFinder.getResIdID("dialogText"))).setText(message);
			View single = dialog.findViewById(ResourceIDFinder.getResIdID("btnLayoutSingle"));
			View pair = dialog.findViewById(ResourceIDFinder.getResIdID("btnLayoutDouble"));
			if (button2Text == null) {
				single.setVisibility(View.VISIBLE);
				pair.setVisibility(View.GONE);
				bindButton("dialogBtn", button1Text, button1Listener);
			} else {
				single.setVisibility(View.GONE);
				pair.setVisibility(View.VISIBLE);
				bindButton("dialogLeftBtn", button1Text, button1Listener);
				bindButton("dialogRightBtn", button2Text, button2Listener);
			}
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void bindButton(String idName, String text, final onClickListener listener) {
		TextView button = (TextView) dialog.findViewById(ResourceIDFinder.getResIdID(idName));
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MessageBox.this);
				} else {
					dismiss();
				}
			}
		});
	}
}
