/*
 * Supplies rows for a list of SafeData, each showing a name, a picture loaded through
 * ImageLoaderUtil and a status in a BabyAttendanceStatusTextView. getView inflates safe_item only
 * when no recycled row is offered. It keeps that row's three child views in a HoderView set as the
 * row's tag, and rebinds all three on every call so a reused row drops the earlier item's data.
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
import com.cylavo.dto.v3.SafeData;

import java.util.List;

public class SafeListAdapter extends BaseAdapter {

	private List<SafeData> list;
	private Context ctx;
	public SafeListAdapter(Context ctx, List<SafeData> list){
		this.ctx = ctx;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SafeData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id follows the slot, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView holder;
		if (convertView==null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.safe_item, null);
			holder = new HoderView();
			holder.tv_name = (TextView) convertView.findViewById(R.id.safe_item_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.safe_item_iv);
			holder.tv_state = (BabyAttendanceStatusTextView) convertView.findViewById(R.id.safe_item_tag);
			convertView.setTag(holder);
		}else{
			// A recycled row always carries the holder that was set when it was inflated.
			holder = (HoderView) convertView.getTag();
		}
		//显示数据
		holder.tv_name.setText(list.get(position).getName());
		ImageLoaderUtil.load(ctx, list.get(position).getPicUrl(), holder.iv);
		holder.tv_state.setBabyAttendanceStatus(list.get(position).getStatus());

		return convertView;
	}

	public class HoderView {
		protected TextView tv_name;
		protected ImageView iv;
		protected BabyAttendanceStatusTextView tv_state;
	}
}
