/*
 * Shows NewMessageEntity entries as rows with the message text, one fixed type icon and a relative
 * publish time. Rows are recycled through a holder in each row's tag, with ctx used for inflation.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.TimeUtils;
import com.cylavo.dto.v3.NewMessageEntity;

import java.util.List;

public class NewMessageAdapter extends BaseAdapter {
	private Context ctx;
	private List<NewMessageEntity> list;
	LayoutInflater inflater;
	private Activity mActivity;

	public NewMessageAdapter(Context ctx, Activity mActivity,
			List<NewMessageEntity> list) {
		this.ctx = ctx;
		this.mActivity = mActivity;
		this.list = list;
		inflater = LayoutInflater.from(ctx);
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

		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// tag's holder, and all three views are rewritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.fragment_new_messages_item, null);

			holder = new HoderView();
			holder.text = (TextView) convertView
					.findViewById(R.id.txt_message_contents);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_post_date_time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_message_type);
			convertView.setTag(holder);
		} else {
			holder = (HoderView) convertView.getTag();
		}
		// Each entity must carry a non-null object, or this throws NullPointerException.
		holder.text.setText(list.get(position).getObject().getContent());
		
		// Every row gets the same icon resource, whatever the message.
		holder.image.setImageResource(R.drawable.btn_news_abnormal_selector);
		
		// The published value is unboxed and passed to TimeUtils.getRelativeTime. A null value
		// throws here, unlike GrowthAdapter, which catches parse failures.
		String timeStr = TimeUtils.getRelativeTime(Long.valueOf(list.get(position).getPublished().longValue())).toString();
		holder.time.setText(timeStr);
		
		return convertView;
	}

	public class HoderView {
		protected TextView text;
		protected TextView time;
		protected ImageView image;
	}
}
