/*
 * Fills a grid or list with one centred, single-line text cell per tag, drawn from the list passed
 * in; the adapter keeps that list itself, so changes to it show once notifyDataSetChanged is
 * called.
 */
package com.bralanor.childcare.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylavo.dto.v2.ChildCareFlag;

import java.util.ArrayList;

/**
 * The grid of article tags: one cell with the tag's name per tag.
 */
public class ChildCareFlagAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<ChildCareFlag> list;

	public ChildCareFlagAdapter(Activity activity, ArrayList<ChildCareFlag> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its centring and single line, so only a newly inflated one
		// is set up; a tag without a name shows an empty cell.
		TextView name = (TextView) convertView;
		if (name == null) {
			name = (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent,
					false);
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
		}
		String text = list.get(position).getName();
		name.setText(text == null ? "" : text);
		return name;
	}
}
