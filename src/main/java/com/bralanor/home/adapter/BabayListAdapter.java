/*
 * Binds a list of CirlceDTO records to rows inflated from fragment_contact_bayby_list_item,
 * showing each record's name and putting the record's id on the row's checkbox. Rows are recycled
 * through a HoderView kept as the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.CirlceDTO;

import java.util.List;

public class BabayListAdapter extends BaseAdapter {

	private Context ctx;
	private Activity mActivity;
	private List<CirlceDTO> list;
	LayoutInflater inflater;

	public BabayListAdapter(Context context, Activity activity, List<CirlceDTO> list) {
		this.ctx = context;
		this.mActivity = activity;
		this.list = list;
		inflater = LayoutInflater.from(context);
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

	/**
	 * Holds the row's child views; it is stored with setTag on the row and read back with getTag
	 * when Android passes the same row in again as convertView.
	 */
	public class HoderView {
		protected TextView name;
		protected ImageView img_avatar;
		protected CheckBox select;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView hoder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_contact_bayby_list_item, null);
			hoder = new HoderView();
			hoder.name = (TextView) convertView.findViewById(R.id.txt_name);
			hoder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			hoder.select = (CheckBox) convertView.findViewById(R.id.chb_checkbox);
			convertView.setTag(hoder);
		} else {
			hoder = (HoderView) convertView.getTag();
		}
		hoder.name.setText(list.get(position).getName());

		// The id is boxed into the checkbox tag on every bind, so a recycled row always carries
		// the id of the record it now shows, not the one it showed before.
		hoder.select.setTag(Integer.valueOf(list.get(position).getId()));
		hoder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

}
