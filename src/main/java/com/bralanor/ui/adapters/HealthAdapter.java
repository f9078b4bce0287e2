/*
 * Lists health records, one row each with a summary, the student's display name and the record's
 * day as a date string. It reuses the events row layout and fills three of its text views, found
 * once per new row and kept in a holder tag. The record list must be non-null, and each record
 * must have a student, since its display name is read without a check.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.TimeUtils;
import com.cylavo.dto.v2.HealthResponseData;

import java.util.List;

public class HealthAdapter extends BaseAdapter {

	protected Context context;
	protected List<HealthResponseData> TopicObjectData;

	public HealthAdapter(Context context,List<HealthResponseData> datas) {
		this.context = context;
		TopicObjectData = datas;
	}

	@Override
	public int getCount() {
		return TopicObjectData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HealthViewHolder evnetsViewHoloder;

		if (convertView == null) {
			evnetsViewHoloder = new HealthViewHolder();
			// Uses the same layout as the events list, so that layout must contain the title and
			// date view ids too.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_evnets_list_item, null);
			evnetsViewHoloder.summaryText = (TextView) convertView.findViewById(R.id.txt_select_events_name);
			evnetsViewHoloder.titleText = (TextView) convertView.findViewById(R.id.txt_select_title_name);
			evnetsViewHoloder.dateTimeText = (TextView) convertView.findViewById(R.id.txt_select_event_datetime);
			convertView.setTag(evnetsViewHoloder);
		}else{
			evnetsViewHoloder = (HealthViewHolder) convertView.getTag();
		}
		evnetsViewHoloder.summaryText.setText(TopicObjectData.get(position).getSummary());
		// getStudent() is dereferenced directly; a record with no student throws here while the
		// row is drawn.
		evnetsViewHoloder.titleText.setText(TopicObjectData.get(position).getStudent().getDisplayName());
		// The day value is converted by TimeUtils and shown through the result's toString form, so
		// its format comes from that result type.
		String time = TimeUtils.convertTimeIn2Date(TopicObjectData.get(position).getDay()).toString();
		evnetsViewHoloder.dateTimeText.setText(time);
		return convertView;
	}

	class HealthViewHolder {
	    TextView summaryText;
	    TextView titleText;
	    TextView dateTimeText;
	}
}
