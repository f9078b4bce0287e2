/*
 * Feeds a list of ChildCareItem objects to a list view: each row is inflated from the child care
 * list layout, shows the item's title and excerpt with null turned into empty text, starts with a
 * default picture, and passes any image address to ImageLoaderUtil. The list is held by reference,
 * so callers change it and call notifyDataSetChanged to refresh the rows.
 */
package com.bralanor.childcare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.ChildCareItem;

import java.util.ArrayList;

public class ChildCareItemAdapter extends BaseAdapter {		
	/**
	 * Package-visible, like list, so the subclass can inflate its own layout and load images with
	 * the same context and data.
	 */
	Activity activity;
	ArrayList<ChildCareItem> list;
	
	public ChildCareItemAdapter(Activity activity,ArrayList<ChildCareItem> list) {
		this.activity = activity;
		this.list = list;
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
		// The position doubles as the row id, which the fragments later use as an index into their
		// own item lists.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = LayoutInflater.from(activity).inflate(R.layout.child_care_main_list_item, null);
		TextView title = (TextView) inflate.findViewById(R.id.child_care_list_item_title);
		TextView content = (TextView) inflate.findViewById(R.id.child_care_list_item_content);
		ImageView image = (ImageView) inflate.findViewById(R.id.child_care_list_item_image);
		// The default drawable is set first so the row shows a picture while loading and when the
		// item has no image address.
		image.setImageResource(R.drawable.image_default_2);
		String titleString = list.get(position).getTitle();
		if(titleString == null){
			titleString = "";
		}
		title.setText(titleString);
		
		String contentString = list.get(position).getExcerpt();
		if(contentString == null){
			contentString = "";
		}
		content.setText(contentString);
		
		String string = list.get(position).getImage();
		if(string != null){
			ImageLoaderUtil.load(activity, string, image);
		}
		
		return inflate;
		
	}
	
	
}
