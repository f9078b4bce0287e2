/*
 * Shows a plain list of ContactFilter entries, one line of text per entry holding its display
 * name, with null shown as empty.
 */
package com.bralanor.chat.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.ContactFilter;

import java.util.List;

public class FilterContactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactFilter> contacts;

	public FilterContactAdapter(Context context, List<ContactFilter> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public ContactFilter getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		convertView = inflater.inflate(R.layout.filter_contact_item, null);
		((TextView) convertView.findViewById(R.id.filter_text)).setText(contacts.get(position).getDisplayName() == null ? "" : contacts.get(position).getDisplayName());
		return convertView;
	}
}
