/*
 * Binds the shared vaccine list to rows showing name, age and a done or not-done status badge,
 * reusing row views through a tag-held holder.
 */
package com.bralanor.vaccine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;
import com.cylavo.dto.v2.VaccineData;

import java.util.ArrayList;

public class VaccineAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<VaccineData> data;
	/**
	 * Overwritten in the constructor with 10 dp converted to pixels for the current screen.
	 */
	private int padding = 10;

	public VaccineAdapter(Activity activity, ArrayList<VaccineData> data) {
		this.activity = activity;
		this.data = data;
		padding = DensityUtil.dip2px(activity, 10);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, which FragmentVaccineList uses to index its list on tap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VaccineData vaccine = data.get(position);

		ViewHorlder vh;
		// A recycled row keeps its holder in the tag, so the three lookups run once per row view.
		if (convertView == null) {
			vh = new ViewHorlder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.child_vaccine_item, null);
			vh.nameView = (TextView) convertView.findViewById(R.id.vaccine_list_name);
			vh.ageView = (TextView) convertView.findViewById(R.id.vaccine_list_age);
			vh.statusView = (TextView) convertView.findViewById(R.id.vaccine_list_status);
			convertView.setTag(vh);

		} else {
			vh = (ViewHorlder) convertView.getTag();

		}

		String vaccineName = vaccine.getVaccineName();
		vh.nameView.setText(vaccineName == null ? "" : vaccineName);
		String age = vaccine.getVaccineAge();
		vh.ageView.setText(age == null ? "" : age);

		// Both branches set text, color and background, so a recycled row never keeps a previous
		// vaccine's state.
		if (vaccine.isStatus()) {
			vh.statusView.setText(R.string.vaccine_finish);
			vh.nameView.setTextColor(activity.getResources().getColor(R.color.medicine_edit_color));
			vh.statusView.setBackgroundResource(R.drawable.fav_homework_status_green);
		} else {
			vh.statusView.setText(R.string.vaccine_finish_none);
			vh.nameView.setTextColor(activity.getResources().getColor(R.color.dark_gray));
			vh.statusView.setBackgroundResource(R.drawable.fav_homework_status_cs);
		}

		// Reapplied after setBackgroundResource, which can replace padding with the drawable's;
		// horizontal padding is 10 dp in pixels, vertical is 5 and 3 raw pixels.
		vh.statusView.setPadding(padding, 5, padding, 3);
		return convertView;
	}

	public class ViewHorlder {
		private TextView nameView, ageView, statusView;

	}

}
