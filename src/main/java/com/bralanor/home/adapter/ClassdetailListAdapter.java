/*
 * Shows a list of class entries, each row with the entry's display name and picture, reusing row
 * views through a holder kept in the view's tag.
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
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.view.BabyAttendanceStatusTextView;
import com.cylavo.dto.v2.MyClassDTO;

import java.util.List;

public class ClassdetailListAdapter extends BaseAdapter {
	private Context ctx;
	private List<MyClassDTO> list;

	public ClassdetailListAdapter(Context ctx, List<MyClassDTO> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyClassDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		HoderView hoder;
		if (contentView == null) {
			// Inflated with no parent, so layout parameters on the item's root are not applied
			// from the list.
			contentView = LayoutInflater.from(ctx).inflate(R.layout.class_detail_item, null);
			hoder = new HoderView();
			hoder.tv_name = (TextView) contentView.findViewById(R.id.safe_item_name);
			hoder.iv = (ImageView) contentView.findViewById(R.id.safe_item_iv);
			hoder.tv_state = (BabyAttendanceStatusTextView) contentView.findViewById(R.id.safe_item_tag);
			contentView.setTag(hoder);
		} else {
			hoder = (HoderView) contentView.getTag();
		}
		// Only the name and picture are filled; the status view is found but not set here.
		hoder.tv_name.setText(list.get(position).getDisplayName());
		ImageLoaderUtil.load(ctx, list.get(position).getPic(), hoder.iv);
		return contentView;
	}

	/**
	 * Holds the row's name, picture and status views so reuse skips the lookups.
	 */
	public class HoderView {
		protected TextView tv_name;
		protected ImageView iv;
		protected BabyAttendanceStatusTextView tv_state;
	}

}
