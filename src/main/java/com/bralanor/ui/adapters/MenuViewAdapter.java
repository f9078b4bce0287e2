/*
 * Supplies a fixed four-cell menu grid in which each cell shows the title at its position in
 * menuTitles and an icon chosen by that same position. Recycled cells keep a holder in their tag,
 * but both views are looked up again on every bind. The constructor only stores the context and
 * sets largeScreen from the point argument.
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

public class MenuViewAdapter extends BaseAdapter{

	/**
	 * Title order must line up with the icon switch in getView, because both are indexed by the
	 * same position; this array's length also fixes getCount at 4.
	 */
	private String[] menuTitles = {"主页", "班级", "商城", "设置"};
	private boolean largeScreen = false;
	private boolean enabled = false;
	
	protected Context context;
	
	public MenuViewAdapter(Context context, int point, boolean enabled) {
		this.context = context;
		// Only values strictly above 480 set the flag; 480 itself leaves it false.
		if(point > 480) largeScreen = true;
	}
	
	@Override
	public int getCount() {
		return menuTitles.length;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MenuViewHolder{
		ImageView iconView;
		TextView titleView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if(convertView == null){
			holder = new MenuViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_scrollview_grid_layout, null);
			convertView.setTag(holder);
			convertView.setPadding(5, 5, 5, 5);
		}else
			holder = (MenuViewHolder)convertView.getTag();
		
		holder.iconView = (ImageView)convertView.findViewById(R.id.menu_scrollview_image);
		
		// Each of positions 0 to 3 loads its own drawable, and getCount keeps positions inside
		// that range.
		switch (position) {
		case 0:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.left_push_home));
			break;

		case 1:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.left_push_class));
			break;
			
		case 2:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.left_push_shop));
			break;
			
		case 3:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.left_push_setting));
			break;
			
		default:
			break;
		}
		
		holder.titleView = (TextView)convertView.findViewById(R.id.menu_scrollview_text);
		// The position is safe to index with, since getCount bounds it to this array's length.
		holder.titleView.setText(menuTitles[position]);

		return convertView;
	}
	
}
