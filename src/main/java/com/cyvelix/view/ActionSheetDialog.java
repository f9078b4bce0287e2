/*
 * Builds a dialog pinned to the bottom of the screen that holds a row for each added item. The
 * constructor prepares the resource lookup, builder() inflates the layout and creates the Dialog,
 * and show() turns the items collected by addSheetItem into rows. builder() must run before
 * setCancelable, setCanceledOnTouchOutside or show, because those use dialog and contentLayout.
 * Tapping a row runs its listener, if it has one, and then dismisses the dialog, as the cancel
 * text does.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单：builder() 后逐个 addSheetItem，再 show()。
 * Layout "toast_view_actionsheet": a TextView txt_title (hidden), a ScrollView sLayout_content
 * holding the vertical LinearLayout lLayout_content the items go into, and a TextView
 * txt_cancel. Dialog style "ActionSheetDialogStyle" when it exists. Items are numbered from 1 in
 * the order they were added, and that number goes to their listener.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout contentLayout;
	private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
		// Needed before builder(), because every view, layout and style here is looked up by name.
		ResourceIDFinder.init(context);
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("toast_view_actionsheet"),
				null);
		// A minimum width equal to the display's width makes the sheet span the screen.
		view.setMinimumWidth(Utils.getDisplayWidth(context));
		contentLayout = (LinearLayout) view.findViewById(ResourceIDFinder.getResIdID("lLayout_content"));
		view.findViewById(ResourceIDFinder.getResIdID("txt_title")).setVisibility(View.GONE);
		view.findViewById(ResourceIDFinder.getResIdID("txt_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// An unknown style name resolves to 0, which leaves the Dialog with its default theme.
		dialog = new Dialog(context, ResourceIDFinder.getResStyleID("ActionSheetDialogStyle"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Pins the window to the bottom-left corner, and the zero x and y offsets below keep it
		// flush with those edges.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		window.setAttributes(params);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItems.add(new SheetItem(name, color, listener));
		return this;
	}

	public void show() {
		// Clears earlier rows, so calling show() again does not duplicate items.
		contentLayout.removeAllViews();
		// A 45 dp row height in pixels: on a density of 2.0 this is 90.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				context.getResources().getDisplayMetrics());
		int size = sheetItems.size();
		for (int i = 0; i < size; i++) {
			// Final copies are made for each row so its click listener captures them.
			final int index = i + 1;
			final SheetItem item = sheetItems.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			// A null colour falls back to Blue, which is parsed from its hex string.
			textView.setTextColor(Color.parseColor((item.color == null ? SheetItemColor.Blue : item.color).getName()));
			// A lone item takes the single selector. Otherwise the last item takes the bottom
			// selector and the others take the middle one; with three items, indices 0 and 1 are
			// middle and 2 is bottom.
			int background = ResourceIDFinder.getResDrawableID(size == 1 ? "actionsheet_single_selector"
					: i == size - 1 ? "actionsheet_bottom_selector" : "actionsheet_middle_selector");
			// When the drawable name is missing the id is 0, and the row keeps its default
			// background.
			if (background != 0) {
				textView.setBackgroundResource(background);
			}
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.listener != null) {
						item.listener.onClick(index);
					}
					// Dismisses even when the item has no listener.
					dialog.dismiss();
				}
			});
			contentLayout.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}
}
