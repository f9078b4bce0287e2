/*
 * Lists TopicObject entries, each row showing the topic's name and its total as text. Rows are
 * inflated from select_topic_list_item once and then reused along with the ViewHolder kept in
 * their tag.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.TopicObject;

import java.util.List;

public class TopicAdatper extends BaseAdapter {
	protected Context context;
	protected List<TopicObject> TopicObjectData; 
	public TopicAdatper(Context context,List<TopicObject> TopicObjectData) { 
		this.context = context;
		this.TopicObjectData = TopicObjectData;
 
	}

	@Override
	public int getCount() {
		// The row count follows the list handed to the constructor.
		return TopicObjectData.size();
	}

	@Override
	public Object getItem(int position) {
		// Both the item and its id are simply the position index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		final ViewHolder holder ;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.select_topic_list_item, null); 
			
			holder.titleText = (TextView)convertView.findViewById(R.id.txt_select_topic);
			holder.numberText = (TextView)convertView.findViewById(R.id.txt_select_number);
			// The holder is stored as the tag so the else branch recovers it from a recycled row.
			convertView.setTag(holder);
			
		}else {
           holder = (ViewHolder)convertView.getTag();
        }

    	
      String  title = TopicObjectData.get(position).getName();
      // Converting to a String first makes setText show the number as text rather than treat an
      // int as a resource id.
      String numbers = String.valueOf(TopicObjectData.get(position).getTotal());
      
      holder.titleText.setText(title);
      holder.numberText.setText(numbers);
      return convertView;
 
         }

	   class ViewHolder {
	    	TextView titleText;
	        TextView numberText;
	    }
}
