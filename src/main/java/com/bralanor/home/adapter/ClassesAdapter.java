/*
 * Lists CirlceDTO entries as rows and marks as chosen the entry whose id matches the primary id
 * held by the application's access token manager. Tapping a row's button writes that entry's id
 * and display name into the token manager and redraws the list, so the chosen label moves to the
 * new entry. Tapping the row body opens NewContainerActivity for that entry. Rows are recycled
 * through a holder kept in each row's tag.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.cylavo.dto.v2.CirlceDTO;

import java.util.List;

public class ClassesAdapter extends BaseAdapter {
	/**
	 * ctx is used for inflation and is passed to setPrimaryDisplayName; mActivity only starts the
	 * detail screen.
	 */
	private Context ctx;
	private List<CirlceDTO> list;
	LayoutInflater inflater;
	private Activity mActivity;
	
	public ClassesAdapter(Context ctx,Activity mActivity, List<CirlceDTO> list) {
		this.ctx = ctx;
		this.mActivity=mActivity;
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

		// Child views are looked up only when a row is first inflated. A recycled row still shows
		// the previous entry, so every view below must be set again for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_class_list_item, null);

			holder = new HoderView();
			holder.text = (TextView) convertView.findViewById(R.id.txt_my_class_list_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.txt_my_class_list_iv);
			holder.content = (TextView) convertView.findViewById(R.id.txt_my_class_list_hint);
			holder.select=(Button)convertView.findViewById(R.id.class_news);
			holder.liner=(RelativeLayout)convertView.findViewById(R.id.txt_my_class_list_Liner);
			holder.selectliner = (LinearLayout) convertView.findViewById(R.id.select_liner);
			convertView.setTag(holder);
		} else {
			holder = (HoderView) convertView.getTag();
		}
		holder.text.setText(list.get(position).getName());
		
		// The primary id is stored as a string and parsed with Integer.valueOf, so a value that is
		// not a decimal integer throws NumberFormatException. When there is no token manager,
		// every row shows the unchosen label.
		if(EyeApplication.getInstance().mAccessTokenManager != null
				 && list.get(position).getId() == Integer.valueOf(EyeApplication.getInstance().mAccessTokenManager.getPrimaryId() ).intValue()){
			holder.select.setText("已选定班级");
			holder.selectliner.setBackgroundResource(R.drawable.bubble1);
		}else{
			holder.select.setText("选定班级");
			holder.selectliner.setBackgroundResource(R.drawable.bubble);
		}
		
		holder.iv.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);
		
		// The entry is stored on both clickable views, so the listeners read it from the clicked
		// view instead of capturing position.
		holder.select.setTag(list.get(position));
		
		holder.liner.setTag(list.get(position));
		
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CirlceDTO temp = (CirlceDTO) v.getTag();
				 if(EyeApplication.getInstance().mAccessTokenManager != null){
					 EyeApplication.getInstance().mAccessTokenManager.setPrimaryId(String.valueOf(temp.getId()));
					 EyeApplication.getInstance().mAccessTokenManager.setPrimaryDisplayName(ctx, temp.getDisplayName());
				 }
				 // Redrawing makes every visible row repeat the id comparison above, so the
				 // previously chosen row loses its highlight.
				 notifyDataSetChanged();
			}
		});
		
		holder.liner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CirlceDTO temp = (CirlceDTO) v.getTag();
				Intent i = new Intent(mActivity,NewContainerActivity.class);
				// The id is sent as a string under "key", together with the "classdetail" type and
				// the entry's name as the title.
				i.putExtra("key",String.valueOf( temp.getId()));
				i.putExtra("type","classdetail");
				i.putExtra("title",temp.getName());
				mActivity.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Cached in each row's tag so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public class HoderView {
		protected ImageView iv;
		protected TextView text;
		protected TextView content;
		protected Button select;
		protected RelativeLayout liner;	
		protected LinearLayout selectliner;
	}
	
}
