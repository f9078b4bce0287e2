/*
 * Shows HomeResponseData entries as grid cells, each with a square picture and a name. A new cell
 * is inflated on every getView call. The picture size is computed once in the constructor from the
 * screen width, but only when the context is an Activity.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.HomeResponseData;

import java.util.ArrayList;

public class HomeItemAdapter extends BaseAdapter {

	private ArrayList<HomeResponseData> list;

	LayoutInflater inflater;
	
	private int w;
	
	public HomeItemAdapter(Context context, ArrayList<HomeResponseData> arrayList){
		inflater = LayoutInflater.from(context);
		list = arrayList;
		// Contexts that are not an Activity keep 40dp. An Activity uses one third of the display
		// width minus 60dp; for example, 1080 px with 60dp converting to 180 px gives 360 − 180 =
		// 180 px.
		w = DensityUtil.dip2px(context, 40);
		if(context instanceof Activity){
			w = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/3-DensityUtil.dip2px(context, 60));
		}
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
		convertView = inflater.inflate(R.layout.home_grid_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.menu_scrollview_text);
		ImageView iv = (ImageView) convertView.findViewById(R.id.menu_scrollview_image);
		
		// The cast requires the image's parent in home_grid_item to be a LinearLayout; any other
		// parent throws ClassCastException.
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		pp.width = w;
		pp.height = w;
		iv.setLayoutParams(pp);
		
		// A null display name is shown as an empty string.
		name.setText(list.get(position).getDisplayName()==null?"":list.get(position).getDisplayName());
		// R.color.white is passed as the loader's fallback resource for every cell.
		ImageLoaderUtil.load(inflater.getContext(), list.get(position).getPic(), R.color.white, iv);
		return convertView;
	}

}
