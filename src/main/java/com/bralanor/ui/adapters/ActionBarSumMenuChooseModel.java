package com.bralanor.ui.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of an action bar sub menu. There is one model per name, shared by everything that asks for that
 * name, so that the menu provider and the menu view see the same items.
 */
public class ActionBarSumMenuChooseModel {

	private static final Map<String, ActionBarSumMenuChooseModel> MODELS = new HashMap<String, ActionBarSumMenuChooseModel>();

	private final List<ActionBarSubMenuDTO> items = new ArrayList<ActionBarSubMenuDTO>();

	private ActionBarSumMenuChooseModel() {
	}

	/**
	 * @param context any context
	 * @param name name of the model
	 * @return the model of that name, made on first use
	 */
	public static ActionBarSumMenuChooseModel get(Context context, String name) {
		synchronized (MODELS) {
			ActionBarSumMenuChooseModel model = MODELS.get(name);
			if (model == null) {
				model = new ActionBarSumMenuChooseModel();
				MODELS.put(name, model);
			}
			return model;
		}
	}

	/**
	 * Replaces the items.
	 */
	public synchronized void setActionBarSubMenuIntent(List<ActionBarSubMenuDTO> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}

	/**
	 * @return the items
	 */
	public synchronized List<ActionBarSubMenuDTO> getActionBarSubMenuIntent() {
		return Collections.unmodifiableList(new ArrayList<ActionBarSubMenuDTO>(items));
	}
}
