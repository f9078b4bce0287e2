/*
 * Shows medicine entrustment records as list rows with the entrust time, the illness type, a name
 * and a status view styled from the record's status. Rows are recycled through a holder stored in
 * each row's tag. Every bind rewrites all four views, so nothing from a previous record remains.
 */
package com.bralanor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.view.MedicineEntrustedStateView;
import com.cylavo.dto.v3.MedicineEntrustedResponseData;

import java.util.List;

/*<!--用药委托列表-->*/
public class MedicineEntrustedListAdapter extends BaseAdapter {
	private Context ctx;
	private List<MedicineEntrustedResponseData> list;


	public MedicineEntrustedListAdapter(Context ctx, List<MedicineEntrustedResponseData> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MedicineEntrustedResponseData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView holder;
		// Child views are looked up only when a row is first inflated; recycled rows take the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.medicine_entrusted_list_item, null);
			holder = new HoderView();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.medicine_list_item_name);
			holder.tv_data = (TextView) convertView
					.findViewById(R.id.medicine_list_item_data);
			holder.tv_patriarch = (TextView) convertView
					.findViewById(R.id.medicine_list_item_patriarch);
			holder.tv_state = (MedicineEntrustedStateView) convertView
					.findViewById(R.id.medicine_list_item_state);
			convertView.setTag(holder);
		} else {
			holder = (HoderView) convertView.getTag();
		}
		// The view held as tv_name receives the illness type, and tv_patriarch receives the
		// record's name.
		holder.tv_data.setText(list.get(position).getEntrustTime());
		holder.tv_name.setText(list.get(position).getSickType());
		holder.tv_patriarch.setText(list.get(position).getName());
		// The raw status is passed to setStyle, which decides how the state view looks.
		holder.tv_state.setStyle(list.get(position).getStatus());
		return convertView;
	}


	public class HoderView {
		protected TextView tv_data;
		protected TextView tv_name;
		protected TextView tv_patriarch;
		protected MedicineEntrustedStateView tv_state;
	}

}
