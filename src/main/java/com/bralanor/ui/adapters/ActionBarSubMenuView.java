/*
 * Shows a borderless image button that, when clicked, reads the current items from the shared
 * model and lists them in a modal ListPopupWindow anchored to the button. The model, the button's
 * drawable and the provider are set after construction, and a click does nothing until a model is
 * set. If a popup is already showing, a click closes it instead of opening another.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * Action view of an action bar sub menu: an overflow button that drops down the model's items; picking one hands
 * it to the menu provider.
 */
public class ActionBarSubMenuView extends LinearLayout {

	private final ImageButton button;

	private ActionBarSumMenuChooseModel model;

	private CylaVoMenuProvider provider;

	private ListPopupWindow popup;

	public ActionBarSubMenuView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		button = new ImageButton(context);
		button.setBackgroundDrawable(null);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showItems();
			}
		});
		addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setActivityChooserModel(ActionBarSumMenuChooseModel model) {
		this.model = model;
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		button.setImageDrawable(drawable);
	}

	public void setProvider(CylaVoMenuProvider provider) {
		this.provider = provider;
	}

	private void showItems() {
		if (model == null) {
			return;
		}
		// A fresh snapshot is taken on each click, so items set on the model since the last click
		// appear; an empty list shows nothing.
		final List<ActionBarSubMenuDTO> items = model.getActionBarSubMenuIntent();
		if (items.isEmpty()) {
			return;
		}
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return;
		}
		popup = new ListPopupWindow(getContext());
		popup.setAnchorView(button);
		popup.setModal(true);
		// The width is 200 dp in pixels, e.g. 400 px at density 2.0.
		popup.setContentWidth((int) (200 * getResources().getDisplayMetrics().density));
		popup.setAdapter(new ArrayAdapter<ActionBarSubMenuDTO>(getContext(),
				android.R.layout.simple_list_item_1, items));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// items is the same snapshot the adapter shows, so position picks the tapped DTO.
				// Without a provider, a tap only closes the popup.
				popup.dismiss();
				if (provider != null) {
					provider.performeSubMenuAction(items.get(position));
				}
			}
		});
		popup.show();
	}
}
