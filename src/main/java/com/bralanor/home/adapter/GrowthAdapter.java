/*
 * Shows timeline entries as rows, each with the actor's picture, the moment's text, a relative
 * publish time and a column of attachment views. Each bind goes through initView, which hands each
 * child view to its own helper and then attaches a click handler that opens TopicDetailActivity
 * for the entry. The extras that handler sends besides the entry come from setParams. Until
 * setParams is called, those extras are null and showTarget is false.
 */
package com.bralanor.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.growth.GrowthAttachments;
import com.bralanor.home.R;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.Actor;
import com.cylavo.dto.v2.MomentObjectAttachment;
import com.cylavo.dto.v3.MomentObject;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.List;

	public class GrowthAdapter extends BaseAdapter {
	
		/**
		 * The caller's list is kept as is, so changes to it show only after notifyDataSetChanged.
		 */
		List<TimelineResponseData> elements;
		public Context context;
		private String id;
		private String circleId;
		private String circleName;
		private String title;
		private boolean showTarget;
		/**
		 * Passed to every GrowthAttachments view built for a row.
		 */
		private int screenWidth;
		
		public GrowthAdapter(Context context,List<TimelineResponseData> elements,int screenWidth) {
			this.elements = elements;
			this.context = context;
			this.screenWidth = screenWidth;
		}
		
		@Override
		public int getCount() {
			return elements.size();
		}

		@Override
		public Object getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// New rows are inflated and their views cached in the tag; recycled rows reuse that
			// holder, and initView resets every cached view.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.growth_adapter_item, null);
				holder.photo = (ImageView)convertView.findViewById(R.id.photo);
				holder.content =(TextView)convertView.findViewById(R.id.content_text);
				holder.time = (TextView)convertView.findViewById(R.id.time_text);
				holder.attachments = (LinearLayout)convertView.findViewById(R.id.attachments_contain);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			initView(elements.get(position), holder);
			return convertView;
		}
		
		/**
		 * A new DataDetailClick is made on every bind, so a recycled row's listeners point at the
		 * entry now shown rather than the one it was first inflated for.
		 */
		private void initView(TimelineResponseData curEle,HolderView holder){
			initPhoto(curEle,holder.photo);
	    	initContent(curEle,holder.content);
	    	initTime(curEle.getPublished(),holder.time);
			// An entry without an object passes null, which initAttachments treats as having no
			// attachments.
			initAttachments(curEle.getObject() != null ? curEle.getObject().getAttachments() : null, holder.attachments);
			DataDetailClick click = new DataDetailClick(curEle);
			holder.time.setOnClickListener(click);
			holder.content.setOnClickListener(click);
		}

	    /**
	     * Holds one row's entry. circleId, circleName, id and showTarget are read from the adapter
	     * when the click happens, so a later setParams call also affects rows already bound.
	     */
	    class DataDetailClick implements View.OnClickListener{
	
			TimelineResponseData event;
			
			public DataDetailClick(TimelineResponseData e){
				this.event = e;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,TopicDetailActivity.class);
				intent.putExtra("moment", event);
				intent.putExtra("moment_type", "reply");
				intent.putExtra("circleId",circleId);
				intent.putExtra("circleName", circleName);
				intent.putExtra("typeid", id);
				intent.putExtra("showTarget", showTarget);
				context.startActivity(intent);
			}
	    	
	    }	

	    /**
	     * The four-argument form always sets showTarget to false.
	     */
	    public void setParams(String id,String cid,String cname,String title){
	    	setParams(id,cid,cname,title,false);
	    }
    
	    public void setParams(String id,String cid,String cname,String title,boolean flag){
	    	this.id = id;
	    	this.circleId = cid;
	    	this.circleName = cname;
	    	this.title = title;
	    	this.showTarget = flag;
	    }
	    
	    private void initAttachments(List<MomentObjectAttachment> list,LinearLayout container){
		// The container is cleared first because a recycled row still holds the previous entry's
		// attachment views, which would otherwise pile up.
		container.removeAllViews();
		if(list != null){
			for(MomentObjectAttachment attachment :list){
				GrowthAttachments attachment2 = new GrowthAttachments(context,attachment,screenWidth);
				container.addView(attachment2);
			}
		}
	}
    
    private void initTime(String publishedTime,TextView textTime){
    	String time = "";
    	// The published value is parsed as a long before formatting. A null or non-numeric value
    	// throws, is caught, and leaves the time empty, so the row shows only "发布于: ".
    	try {
			time = TimeUtils.getRelativeTime(Long.valueOf(publishedTime)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	textTime.setText("发布于: "+time);
    }
    
    private void initContent(TimelineResponseData t,TextView textContent){
		MomentObject object = t.getObject();
		String content = "";
		if(object != null){
			content = object.getContent();
		}
		// A null object or a null content both end up as an empty string.
		textContent.setText(TextUtils.isEmpty(content)?"":content);
    }
    
   private void initPhoto(TimelineResponseData t,ImageView photo){
		Actor actor = t.getActor();
		// An entry without an actor passes an empty string to the loader, together with the
		// default avatar resource.
		String pic = "";
		if(actor != null){
			pic = actor.getPic();
		}
		ImageLoaderUtil.load(context, pic, R.drawable.touxiang_moren, photo);
    }
    public class HolderView{
		public ImageView photo;//头像
		public TextView content;//内容
		public TextView time;//时间
		public LinearLayout attachments;//附件列表
	}
}
