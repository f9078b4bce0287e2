package com.velriro.city.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velriro.city.City;
import com.velriro.city.R;
import com.velriro.city.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 城市列表适配器。cities mixes city rows with section title rows (a City whose name is the
 * upper-case letter); sectionPositions holds the positions of the title rows and sectionIndex maps
 * each letter to its title row. Title rows use layout section_row_view (a TextView) and cannot be
 * clicked; city rows use layout row_view with the TextView row_title. While the list scrolls the
 * adapter tells the PinnedHeaderListView which section heads the screen.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private ArrayList<City> cities;
	private ArrayList<Integer> sectionPositions;
	private Map<String, Integer> sectionIndex;
	private LayoutInflater inflater;

	public PinnedHeaderAdapter(Context context, ArrayList<City> cities, ArrayList<Integer> sectionPositions,
			Map<String, Integer> sectionIndex) {
		this.cities = cities;
		this.sectionPositions = sectionPositions;
		this.sectionIndex = sectionIndex;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * 分组标题不能点击
	 */
	@Override
	public boolean isEnabled(int position) {
		return !sectionPositions.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_SECTION) {
				convertView = inflater.inflate(R.layout.section_row_view, parent, false);
				textView = (TextView) convertView;
			} else {
				convertView = inflater.inflate(R.layout.row_view, parent, false);
				textView = (TextView) convertView.findViewById(R.id.row_title);
			}
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(cities.get(position).name);
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0 || sectionPositions.contains(position)) {
			// a title row at the top shows itself
			return 0;
		}
		int next = getNextSectionPosition(getCurrentSectionPosition(position));
		if (next != -1 && position == next - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		((TextView) header).setText(cities.get(getCurrentSectionPosition(position)).name);
	}

	/**
	 * @return the position of the title row of the section position belongs to
	 */
	private int getCurrentSectionPosition(int position) {
		String letter = cities.get(position).pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
		Integer section = sectionIndex.get(letter);
		return section != null ? section : 0;
	}

	/**
	 * @return the position of the next title row, or -1 after the last section
	 */
	private int getNextSectionPosition(int sectionPosition) {
		int index = sectionPositions.indexOf(sectionPosition);
		if (index != -1 && index + 1 < sectionPositions.size()) {
			return sectionPositions.get(index + 1);
		}
		return -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
