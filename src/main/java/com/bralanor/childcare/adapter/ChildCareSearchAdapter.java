/*
 * Shows the given search words as rows of the platform's one-line list layout, one row per entry,
 * reusing rows the list hands back.
 */
package com.bralanor.childcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of search words for the childcare articles: one row with the word per entry.
 */
public class ChildCareSearchAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> keys;

	public ChildCareSearchAdapter(Context context, ArrayList<String> keys) {
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a row this adapter inflated earlier, so it can be cast to TextView and
		// only needs new text.
		TextView key = (TextView) convertView;
		if (key == null) {
			key = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		key.setText(keys.get(position));
		return key;
	}
}
