/*
 * Feeds a grid with one cell per MyClassDTO, showing the item's display name and binding its pic
 * value to an avatar through AvatarLoader. It follows the same shape as the KaoQing grid, but it
 * takes the picture address straight from the item and applies no padding in code. setSeclection
 * stores an index and redraws.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.cylavo.dto.v2.MyClassDTO;

import java.util.List;

public class MyClassAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Assigned straight from the constructor argument, not copied, so its current size is the cell
	 * count.
	 */
	protected List<MyClassDTO> listStudent;
	protected AvatarLoader avatars;
	private int selectedIndex = -1;

	public MyClassAdapter(Context context, List<MyClassDTO> listClasses, AvatarLoader avatars) {
		this.context = context;
		this.listStudent = listClasses;
		this.avatars = avatars;
	}

	@Override
	public int getCount() {
		return listStudent.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the MyClassDTO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MyClassViewHolder{
		ImageView avatarView;
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyClassViewHolder holder;
		if(convertView == null){
			holder = new MyClassViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.school_class_gridview_item_layout, null);
			convertView.setTag(holder);
		}else
			holder = (MyClassViewHolder)convertView.getTag();
		
		String name = listStudent.get(position).getDisplayName();
		// Passed to bind unchanged, with no address assembled here.
		String pic = listStudent.get(position).getPic();
		
		// The lookup runs on every call, so the holder fields are replaced even on reused cells.
		holder.avatarView = (ImageView)convertView.findViewById(R.id.school_class_gridview_image);
		avatars.bind(holder.avatarView, pic);
		
		holder.nameView = (TextView)convertView.findViewById(R.id.school_class_gridview_text);
		holder.nameView.setText(name);

		return convertView;
	}

	/**
	 * Records the index and tells attached views that the data changed.
	 */
	public void setSeclection(int position) {    
        selectedIndex = position;    
        notifyDataSetChanged();    
    }  
}
