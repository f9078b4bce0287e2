/*
 * Supplies a five-cell menu grid that uses the same cell layout as the four-cell menu and adds a
 * help-center icon at position 4. Each cell's icon is picked by position through a switch, and its
 * text comes from menuTitles at the same index. The holder kept in each view's tag is refilled
 * with fresh lookups on every bind. The constructor only stores the context and sets largeScreen
 * from the point argument.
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

public class MenuViewFamilyAdatper extends BaseAdapter {

	/**
	 * Five titles, each ending in two spaces that are shown as part of the text; the array length
	 * makes getCount return 5.
	 */
	private String[] menuTitles = {"主页  ", "家庭  ", "商城  ", "设置  ","帮助  "};
	private boolean largeScreen = false;
	private boolean enabled = false;
	
	protected Context context;
	
	public MenuViewFamilyAdatper(Context context, int point) {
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
	
	class MenuViewFamilyHolder{
		ImageView iconView;
		TextView titleView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewFamilyHolder holder;
		if(convertView == null){
			holder = new MenuViewFamilyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_scrollview_grid_layout, null);
			convertView.setTag(holder);
			convertView.setPadding(5, 5, 5, 5);
		}else
			holder = (MenuViewFamilyHolder)convertView.getTag();
		
		holder.iconView = (ImageView)convertView.findViewById(R.id.menu_scrollview_image);
		
		// Positions 0 to 3 use the same drawables as the four-cell menu, so the shared layout
		// looks alike across both adapters.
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
			
		// Position 4 is the extra cell this menu has beyond the four-cell one.
		case 4:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.enter_help_center));
			break;
			
		case 5:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_scrollview_selector_family));
			break;
		case 6:
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_scrollview_selector_about));
			break;

		default:
			break;
		}
		
		holder.titleView = (TextView)convertView.findViewById(R.id.menu_scrollview_text);
		// Indexed by the same position as the switch, so title and icon stay paired.
		holder.titleView.setText(menuTitles[position]);

		return convertView;
	}
}
