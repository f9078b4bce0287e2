/*
 * Lists HomeBookDetailEntity records with a name, a start-to-end date range and, outside family
 * mode, a round progress bar showing what share of the students have sent feedback. Row views are
 * recycled through HoderView, and the text colours follow the entity's isCurrent value.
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
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.view.RoundProgressBar;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.HomeBookDetailEntity;

import java.util.List;

public class ClassHomeBookAdapter extends BaseAdapter {
	private Context ctx;
	private Activity mActivity;
    private List<HomeBookDetailEntity> list;
	LayoutInflater inflater;
	
	public ClassHomeBookAdapter(Context context, Activity activity,
			List<HomeBookDetailEntity> list) {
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
        protected TextView time;
        protected RoundProgressBar image;
    }
	public View getView(int position, View convertView, ViewGroup parent) {
	    HoderView hoder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_contact_list_item, null);
			hoder = new HoderView();
			hoder.text = (TextView) convertView.findViewById(R.id.contact_number);
			hoder.time = (TextView) convertView.findViewById(R.id.contact_period);
			hoder.image = (RoundProgressBar) convertView.findViewById(R.id.contact_status);
			convertView.setTag(hoder);
		} else {
			hoder = (HoderView) convertView.getTag();
		}
		hoder.text.setText(list.get(position).getName());
		// In family mode the ring is hidden with INVISIBLE rather than GONE, so it still takes its
		// space and the row layout does not shift.
		if(!PropertiesConfig.isFamily()){
            hoder.image.setProgress(10);
            // The percentage is total feedbacks times 100 divided by the student count, in integer
            // arithmetic: 3 feedbacks for 8 students gives 300 / 8 = 37. The students > 0 check
            // keeps the division from dividing by zero; with no feedbacks object or no students
            // the ring shows 0.
            if(list.get(position).getFeedbacks() != null && list.get(position).getStudents() > 0){
                hoder.image.setProgress(list.get(position).getFeedbacks().getTotal()*100/list.get(position).getStudents());
            }else{
                hoder.image.setProgress(0);
            }
            hoder.image.setVisibility(View.VISIBLE);
        }else{
            hoder.image.setVisibility(View.INVISIBLE);
        }
		// An isCurrent of 1 gives the date its own colour. An isCurrent of 2 turns the name to the
		// colour the date uses otherwise, and any other value keeps the name black.
		hoder.time.setTextColor(ctx.getResources().getColor(list.get(position).isCurrent()==1?R.color.medicine_text_cs_color:R.color.medicine_edit_color));
		hoder.text.setTextColor(ctx.getResources().getColor(list.get(position).isCurrent()==2?R.color.medicine_edit_color:R.color.black));
		// Both ends are formatted by TimeUtils.convertTime2DateNoTime and joined with 至 into a
		// single start至end string.
		String time = TimeUtils.convertTime2DateNoTime(list.get(position).getStartTime()).toString()+"至"+TimeUtils.convertTime2DateNoTime(list.get(position).getEndTime()).toString();
		hoder.time.setText(time);
		return convertView;
	}
}
