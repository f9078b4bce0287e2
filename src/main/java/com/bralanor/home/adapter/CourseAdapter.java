/*
 * Shows Course entries as rows, each with a name, an icon and a rating bar. getView inflates a
 * fresh row on every call and ignores convertView, so no state carries over between positions. The
 * icon's square size comes from the screen width, which is measured once in the constructor.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.view.HomeBookRatingBar;
import com.cylavo.dto.v3.Course;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private List<Course> list;
	private Activity ctx;
	private int width;
	private boolean isClick;
	
	public CourseAdapter(Activity context, List<Course> listdate, boolean isClick){
		this.list = listdate;
		this.ctx = context;
		this.isClick=isClick;
		// The width is read once here, so a later rotation or size change does not affect icon
		// size.
		DisplayMetrics metric = new DisplayMetrics();  
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		width = metric.widthPixels;  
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(ctx).inflate(R.layout.course_item,null);
		
		TextView text_name = (TextView)convertView.findViewById(R.id.text_name);
		ImageView iv = (ImageView)convertView.findViewById(R.id.my_header_image);
		// The icon is a square one seventh of the screen wide; for example, 1080 px gives 1080/7 =
		// 154 px after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/7, width/7);
		iv.setLayoutParams(params);
		
		HomeBookRatingBar hbar = (HomeBookRatingBar)convertView.findViewById(R.id.rb_life);
		hbar.setSizeAndMargin(15,2);
		
		text_name.setText(list.get(position).getName());
		// The same isClick flag given to the constructor is passed to every row's rating bar.
		hbar.init(3,isClick,true);
		hbar.setRate(list.get(position).getRate());
		ImageLoaderUtil.load(ctx, list.get(position).getIcon(), R.drawable.touxiang_moren, iv);
		
		return convertView;
	}

}
