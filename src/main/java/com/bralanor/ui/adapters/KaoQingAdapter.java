/*
 * Feeds a grid with one cell per KaoQingData entry, showing the entry's name and an avatar that
 * AvatarLoader binds from an address built out of the entry's id. The entry list is held by
 * reference, so whatever the caller later puts in that list is what getCount and getView read.
 * Cells are reused through a holder kept in each view's tag. setSeclection stores an index and
 * triggers a redraw.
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
import com.cylavo.dto.v2.KaoQingData;

import java.util.List;

public class KaoQingAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Assigned straight from the constructor argument, not copied, so its current size is the cell
	 * count.
	 */
	protected List<KaoQingData> listStudent;
	protected AvatarLoader avatars;
	private int selectedIndex = -1;
	
	public KaoQingAdapter(Context context, List<KaoQingData> listClasses, AvatarLoader avatars) {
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
		// Returns the position itself, not the data entry, so getItem yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class KaoQingViewHolder{
		ImageView avatarView;
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KaoQingViewHolder holder;
		if(convertView == null){
			holder = new KaoQingViewHolder();
			// Inflated without a parent, so the 5-pixel padding on every side is set in code right
			// after.
			convertView = LayoutInflater.from(context).inflate(R.layout.kaoqing_gridview_item_layout, null);
			convertView.setTag(holder);
			convertView.setPadding(5, 5, 5, 5);
		}else
			holder = (KaoQingViewHolder)convertView.getTag();
		
		String name = listStudent.get(position).getName();
		// The address is a fixed prefix, then the entry's id, then "/pic"; for example, id 42
		// gives the prefix followed by "42/pic".
		String pic = "http://www.schoolapp.example/"+ listStudent.get(position).getId() + "/pic";
		
		// The views are looked up again on every call, reused cells included, so the holder fields
		// are overwritten each time.
		holder.avatarView = (ImageView)convertView.findViewById(R.id.school_class_gridview_image);
		avatars.bind(holder.avatarView, pic);
		
		holder.nameView = (TextView)convertView.findViewById(R.id.school_class_gridview_text);
		holder.nameView.setText(name);

		return convertView;
	}



	/**
	 * Records the index and tells attached views that the data changed, so they redraw.
	 */
	public void setSeclection(int position) {    
        selectedIndex = position;    
        notifyDataSetChanged();    
    }  
	
	
}
