/*
 * Backs a list with TopicObject entries, one row per entry showing only its name. The row count
 * follows the list handed to the constructor, which must not be null, and changes to that list
 * show after the caller notifies the adapter.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.TopicObject;

import java.util.List;

public class EventsAdatper extends BaseAdapter {

	protected Context context;
	/**
	 * Shared with the caller, not copied, so edits to the caller's list change what the adapter
	 * reports.
	 */
	protected List<TopicObject> TopicObjectData;

	public EventsAdatper(Context context,List<TopicObject> datas) {
		this.context = context;
		TopicObjectData = datas;
	}

	@Override
	public int getCount() {
		return TopicObjectData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer rather than the TopicObject, so callers must
		// index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EventsViewHolder evnetsViewHoloder;

		if (convertView == null) {
			evnetsViewHoloder = new EventsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_evnets_list_item, null);
			convertView.setTag(evnetsViewHoloder);
		}else{
			evnetsViewHoloder = (EventsViewHolder) convertView.getTag();
		}
		
		
		final String name = TopicObjectData.get(position).getName();
		// The holder is stored as the tag but the text view is looked up again on every call, new
		// or recycled row.
		evnetsViewHoloder.nameText = (TextView) convertView.findViewById(R.id.txt_select_events_name);
		evnetsViewHoloder.nameText.setText(name);
		
		return convertView;
	}

	class EventsViewHolder{
		TextView nameText;
	}
}
