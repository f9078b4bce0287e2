/*
 * Lists HomeWorkEntity records with a title, a description and a status badge whose text and
 * background follow the entity's status. Rows are recycled through a HoderView stored as the row's
 * tag.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;
import com.cylavo.dto.v3.HomeWorkEntity;

import java.util.List;

public class ClassHomeWorkAdapter extends BaseAdapter {
	private Context ctx;
	private Activity mActivity;
    private List<HomeWorkEntity> list;
	LayoutInflater inflater;
	
	public ClassHomeWorkAdapter(Context context, Activity activity,
			List<HomeWorkEntity> list) {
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
    public class HoderView {
        protected TextView text;
        protected TextView desc;
        protected TextView status;
    }
	public View getView(int position, View convertView, ViewGroup parent) {
	    HoderView hoder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_home_work_item, null);
			hoder = new HoderView();
			hoder.text = (TextView) convertView.findViewById(R.id.home_work_title);
			hoder.status = (TextView) convertView.findViewById(R.id.homework_status);
			hoder.desc = (TextView) convertView.findViewById(R.id.home_work_description);
			convertView.setTag(hoder);
		} else {
			hoder = (HoderView) convertView.getTag();
		}
		// Title and description are both written only when the title is non-null; otherwise the
		// two views are cleared.
		if(list.get(position).getTitle()!=null){
			hoder.text.setText(list.get(position).getTitle());
			hoder.desc.setText(list.get(position).getDescription());
		}else{
			hoder.text.setText("");
			hoder.desc.setText("");
		}
		// Status 0 reads 正在进行 on the blue background and 1 reads 已完成 on green. Every other value
		// falls through to 未开始 with the third background.
		if(list.get(position).getStatus() == 0){
			hoder.status.setText("正在进行");
			hoder.status.setBackgroundResource(R.drawable.fav_homework_status_blue);
		}else if(list.get(position).getStatus() == 1){
			hoder.status.setText("已完成");
			hoder.status.setBackgroundResource(R.drawable.fav_homework_status_green);
		}else{
			hoder.status.setText("未开始");
			hoder.status.setBackgroundResource(R.drawable.fav_homework_status_cs);
		}
		// Padding is set again after the background because setBackgroundResource can replace a
		// view's padding with the drawable's own. dip2px converts the 10 and 1 dp values to pixels
		// for the current screen density.
		hoder.status.setPadding(DensityUtil.dip2px(ctx, 10),DensityUtil.dip2px(ctx, 1),DensityUtil.dip2px(ctx, 10),DensityUtil.dip2px(ctx, 1));
		
		return convertView;
	}
}
