/*
 * Backs a list with Actor entries, drawing one row each with the actor's avatar and display name.
 * Each row comes from select_contacter_list_layout and is reused when the list view passes it
 * back. The avatar image is handed to the shared AvatarLoader, which binds the picture value to
 * the row's image view. The data list must be non-null and is read directly, not copied.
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
import com.cylavo.dto.v2.Actor;

import java.util.List;

public class FamilyAdapters extends BaseAdapter {

	protected Context context;
	protected List<Actor> data;
	/**
	 * Supplied by the caller and used for every row, so all rows share one loader.
	 */
	protected AvatarLoader avatorLoader;

	public FamilyAdapters(Context context, List<Actor> data,
			AvatarLoader avatorLoader) {
		this.context = context;
		this.data = data;
		this.avatorLoader = avatorLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer, not the Actor at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FamilyViewHolder contactersViewHolder;
		if (convertView == null) {
			contactersViewHolder = new FamilyViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_contacter_list_layout, null);
			convertView.setTag(contactersViewHolder);
		} else {
			contactersViewHolder = (FamilyViewHolder) convertView.getTag();
		}

		String name = data.get(position).getDisplayName();
		// Taken as the picture value that the loader binds; its form is whatever getPic returns.
		String avator = data.get(position).getPic();

		// Both views are looked up on every call, so the holder saves no lookups but keeps the
		// fields current.
		contactersViewHolder.avatarView = (ImageView) convertView
				.findViewById(R.id.img_select_contacter_header);
		avatorLoader.bind(contactersViewHolder.avatarView, avator);

		contactersViewHolder.nameText = (TextView) convertView
				.findViewById(R.id.txt_select_contacter_name);
		contactersViewHolder.nameText.setText(name);

		return convertView;
	}

	class FamilyViewHolder {
		ImageView avatarView;
		TextView nameText;

	}
}
