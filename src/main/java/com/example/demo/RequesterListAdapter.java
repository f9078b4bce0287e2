package com.example.demo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf5.support.model.Requester;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.model.Message;

import java.util.List;

public class RequesterListAdapter extends BaseAdapter{
	
	Context context;
	List<Requester> requesters;
	private KF5SDKtoHelper dbHelper;
	
	public RequesterListAdapter(List<Requester> requesters, Context context){
		this.requesters = requesters;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return requesters.size(); 
	}

	@Override
	public Object getItem(int position) {
		return requesters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.look_feed_back_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.look_feed_back_listitem_title);
			viewHolder.dateView = (TextView)convertView.findViewById(R.id.look_feed_back_listitem_date);
			viewHolder.statusView = (TextView)convertView.findViewById(R.id.look_feed_back_listitem_statu);
			viewHolder.updateView = (ImageView)convertView.findViewById(R.id.look_feed_back_listitem_update);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Requester requester = requesters.get(position);
		dbHelper = new KF5SDKtoHelper(context);
		dbHelper.openDatabase();
		Message message = dbHelper.queryOneData(String.valueOf(requester.getId()));
		if(message != null){
			if(!TextUtils.equals(message.getUpdateTime(), requester.getUpdated_at())){
				Message m = new Message();
				m.setId(String.valueOf(requester.getId()));
				m.setUpdateTime(requester.getUpdated_at());
				m.setRead(false);
				dbHelper.updateDataByID(m);
				viewHolder.updateView.setVisibility(View.VISIBLE);
			}else{
				if(message.isRead()){
					viewHolder.updateView.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.updateView.setVisibility(View.VISIBLE);
				}
				
			}
		}else{
			Message m = new Message();
			m.setId(String.valueOf(requester.getId()));
			m.setUpdateTime(requester.getUpdated_at());
			m.setRead(false);
			dbHelper.insert(m);
			viewHolder.updateView.setVisibility(View.VISIBLE);
		}
		
		viewHolder.titleView.setText(requester.getDescription());
		viewHolder.dateView.setText(requester.getCreated_at());
		String status = requester.getStatus();
		if(status.equals("new")){
			status = "尚未受理";
			viewHolder.statusView.setText(status);
		}else if(status.equals("open")){
			status = "受理中";
			viewHolder.statusView.setText(status);
		}else if(status.equals("pending")){
			status = "等待回复";
			viewHolder.statusView.setText(status);
		}else if(status.equals("solved")){
			status = "已解决";
			viewHolder.statusView.setText(status);
		}else{
			viewHolder.statusView.setText(requester.getStatus());
		}
		return convertView;
	
	}
	class ViewHolder{
		TextView titleView;
		TextView dateView;
		TextView statusView;
		ImageView updateView;
	}

}
