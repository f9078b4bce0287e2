/*
 * Single-choice list of CategoryIllness entries, each row showing a name and a check image. The
 * row at selectPosition shows the clicked image, and every other row shows the plain one. The
 * selection starts at 0 and changes only through setSelectPosition, which does not redraw, so rows
 * update only after notifyDataSetChanged.
 */
package com.bralanor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v3.CategoryIllness;

import java.util.List;

public class MedicineSelectOnlyAdapter extends BaseAdapter {
	private Context ctx;
	private List<CategoryIllness> list;
	private int selectPosition;

	public MedicineSelectOnlyAdapter(Context ctx, List<CategoryIllness> list) {
		this.ctx = ctx;
		this.list = list;
		selectPosition = 0;
	}

	/**
	 * There is no range check. A negative or too-large value highlights no row, and
	 * getSelectPositionString then returns null.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	public int getSelectPosition() {
		return selectPosition;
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
		HoderView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.select_only_item, null);

			holder = new HoderView();
			holder.text = (TextView) convertView.findViewById(R.id.medicine_drink_time_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.medicine_drink_time_today_select);

			convertView.setTag(holder);
		} else {
			holder = (HoderView) convertView.getTag();
		}
		holder.text.setText(list.get(position).getName());
		// The plain image is set first on every bind, so a recycled row that was highlighted is
		// reset before the check.
		holder.image.setImageResource(R.drawable.ic_drugs_ok);
		if (selectPosition == position) {
			holder.image.setImageResource(R.drawable.ic_drugs_ok_click);
		}
		return convertView;
	}
	
	/**
	 * Returns null for a negative position, a null list or a position past the end; for example,
	 * selectPosition 3 with three entries returns null.
	 */
	public CategoryIllness getSelectPositionString(){
		if(selectPosition>=0 && list!=null && list.size()>selectPosition)
			return list.get(selectPosition);
		else
			return null;
	}

	public class HoderView {
		protected ImageView image;
		protected TextView text;
	}

}
