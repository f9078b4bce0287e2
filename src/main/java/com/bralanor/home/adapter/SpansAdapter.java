/*
 * Shows a list of Spans as rows with a name and a comment, plus an icon whose visibility is fixed
 * for the whole adapter by the constructor flag. Each getView call inflates a fresh
 * course_span_item and ignores any recycled row.
 */
package com.bralanor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v3.Spans;
import com.cylavo.pay.view.JustifyTextView;

import java.util.List;

public class SpansAdapter extends BaseAdapter{
	private Context ctx;
	private List<Spans> spanses;
	private boolean isSHowIcom;
	
	
	public SpansAdapter(Context ctx,List<Spans> spanses,boolean isSHowIcom) {
		super();
		this.ctx = ctx;
		this.spanses = spanses;
		this.isSHowIcom=isSHowIcom;
	}


	@Override
	public int getCount() {
		return spanses.size();
	}

	@Override
	public Object getItem(int position) {
		return spanses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(ctx).inflate(R.layout.course_span_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.span_name);
		JustifyTextView comment = (JustifyTextView) convertView.findViewById(R.id.span_comment);
		
		// INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same place
		// whether or not icons show.
		convertView.findViewById(R.id.span_icon).setVisibility(isSHowIcom?View.VISIBLE:View.INVISIBLE);
		
		name.setText(spanses.get(position).getName()==null?"":spanses.get(position).getName());
		// A null comment becomes an empty string; otherwise a line break is appended, so "ok" is
		// shown as "ok" followed by a newline.
		comment.setText(spanses.get(position).getComment()==null?"":spanses.get(position).getComment()+"\n");
		
		return convertView;
	}

}
