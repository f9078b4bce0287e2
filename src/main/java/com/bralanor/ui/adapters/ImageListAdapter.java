/*
 * Backs a grid of chosen image files plus one extra trailing cell. Each of the first cells loads
 * its local file path through ImageLoaderUtil and keeps the path as the image view's tag; the last
 * cell loads a fixed drawable and gets an empty tag. The path list must be non-null and is read
 * directly, so changes made by the caller show once the grid is notified.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.utils.ImageLoaderUtil;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

	protected static int clickTemp = -1;
	protected static String clickObjectType = "";
	protected Context context;
	protected AvatarLoader avatars;
	protected List<String> listNewTopicFunctionData;

	public ImageListAdapter(Context context, List<String> listNewTopicFunctionData) {
		this.context = context;
		this.listNewTopicFunctionData = listNewTopicFunctionData;
	}

	@Override
	public int getCount() {
		// One more than the path count leaves room for the trailing cell; e.g. two paths give
		// three cells, and an empty list still gives one.
		return listNewTopicFunctionData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageListViewHolder imageListViewHolder;

		if (convertView == null) {
			imageListViewHolder = new ImageListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_conversation_functions_grid_layout, null);
			imageListViewHolder.imageView = (ImageView) convertView.findViewById(R.id.chat_conversation_function_image);
			convertView.setTag(imageListViewHolder);
			// Vertical padding is set only on newly inflated cells; recycled cells keep it from
			// their first use.
			convertView.setPadding(0, 15, 0, 15);
		} else {
			imageListViewHolder = (ImageListViewHolder) convertView.getTag();
		}

		// With two paths, positions 0 and 1 take this branch and position 2, equal to the size,
		// takes the else branch.
		if (position < listNewTopicFunctionData.size()) {
			String elementeString = listNewTopicFunctionData.get(position);
			
			ImageLoaderUtil.load(context, "file://" + elementeString, imageListViewHolder.imageView);
			// The tag is set on every call, so a recycled cell never keeps the previous cell's
			// path.
			imageListViewHolder.imageView.setTag(elementeString);
		} else {
			// last cell shows the "add image" placeholder
			ImageLoaderUtil.load(context, "drawable://2130837681", imageListViewHolder.imageView);
			// An empty tag marks the trailing cell, so code that reads the tag can tell it apart
			// from the image cells.
			imageListViewHolder.imageView.setTag("");
		}

		return convertView;
	}

	class ImageListViewHolder {
		ImageView imageView;
	}
}
