/*
 * Builds tabloid-style rows for ChildCareItem lists. getView inflates a layout with an extra date
 * field, fills title and image as the parent adapter does, and shows the item's date as
 * relative-time text from TimeUtils. Count, item and id lookups, and the activity and list fields,
 * come from ChildCareItemAdapter.
 */
package com.bralanor.childcare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.ChildCareItem;

import java.util.ArrayList;

import ww.logging.LogWrapper;

public class ParentChildTabloidAdaper extends ChildCareItemAdapter {

	private static final LogWrapper	logger	= new LogWrapper();

	public ParentChildTabloidAdaper(Activity activity,
			ArrayList<ChildCareItem> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = LayoutInflater.from(activity).inflate(
				R.layout.child_care_tabloid_list_item, null);
		TextView title = (TextView) inflate
				.findViewById(R.id.tablod_item_title);
		TextView content = (TextView) inflate
				.findViewById(R.id.tablod_item_content);
		TextView date = (TextView) inflate.findViewById(R.id.tablod_item_date);
		ImageView image = (ImageView) inflate
				.findViewById(R.id.tablod_item_image);
		image.setImageResource(R.drawable.image_default_2);

		ChildCareItem item = list.get(position);

		String titleString = item.getTitle();
		if (titleString == null) {
			titleString = "";
		}
		title.setText(titleString);

		// The date is turned into a Long with Long.valueOf before TimeUtils.getRelativeTime
		// formats it, so the value must convert to a number for the row to be built.
		String dateString = TimeUtils.getRelativeTime(Long.valueOf(item.getDate())).toString();
		date.setText(dateString);

		// Unlike the title, the excerpt is set without replacing null by an empty string.
		content.setText(item.getExcerpt());

		String string = item.getImage();
		if (string != null) {
			ImageLoaderUtil.load(activity, string, image);
		}

		return inflate;

	}
}
