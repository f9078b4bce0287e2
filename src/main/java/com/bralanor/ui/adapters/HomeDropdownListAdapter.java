/*
 * Supplies the home toolbar dropdown, built on wishlist's SingleTypeAdapter over a list of
 * OrgObject items. setOrgs replaces the items and keeps a selected index in range; getView draws
 * the selected entry for any position past the item count. Each row's single text view, listed by
 * getChildViewIds, gets a fixed label chosen from the row position, not from the org's own data.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.cylavo.dto.v2.OrgObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 主页toptoolbar下拉adapter
 *
 */
public class HomeDropdownListAdapter extends SingleTypeAdapter<Object> {

	/**
	 * 我的班级
	 */
	public static final int ACTION_CLASS = 0;

	/**
	 * 我的空间
	 */
	public static final int ACTION_MYSPACE = 1;
	
	/**
	 * 我的学校
	 */
	public static final int ACTION_SCHOOLE = 2;

	/**
	 * Kept separately because getDropDownView inflates a different layout from the one given to
	 * the superclass.
	 */
	private final LayoutInflater inflater;

	/** Currently selected org index */
	private int selectedIndex;

	private final AvatarLoader avatarLoader;

	/**
	 * Create adapter with first position by default
	 * 
	 * @param context
	 * @param orgs
	 * @param avatarLoader
	 */
	public HomeDropdownListAdapter(final Context context,
			final List<OrgObject> orgs, final AvatarLoader avatarLoader) {
		super(context, R.layout.org_item);

		this.avatarLoader = avatarLoader;

		inflater = LayoutInflater.from(context);

		// Runs while selectedIndex still has its default of zero, so the first entry starts
		// selected.
		setOrgs(orgs);
	}

	/**
	 * 我的组织数据
	 * */
	public int getOrgCount() {
		return getCount();
	}

	/**
	 * 组织对应的itemIndex
	 * 
	 * @param position
	 * @return boolean
	 */
	public boolean isOrgPosition(final int position) {
		// True only below the current item count; e.g. with three orgs, positions 0 to 2 pass and
		// 3 does not.
		return position < getOrgCount();
	}

	/**
	 * 根据index获取action
	 * 
	 * @param position
	 * @return 根据position返回action
	 */
	public int getAction(final int position) {
		// The action is the position unchanged, so positions 0, 1 and 2 match the three ACTION
		// constants and anything higher falls to the default.
		int action = position;
		switch (action) {
		default:
			return action;
		}
	}

	/**
	 * Set organization
	 * 
	 * @param items
	 *            set of orgs
	 * @return this adapter
	 */
	public HomeDropdownListAdapter setOrgs(final List<OrgObject> items) {
		final int itemCount = items != null ? items.size() : 0;

		// Resets a selection that no longer fits, e.g. index 3 with a new list of two orgs becomes
		// 0, and so does any index once the list is empty.
		if (selectedIndex >= itemCount)
			selectedIndex = 0;

		// Copied into a List<Object> to match the adapter's item type; a null or empty org list
		// yields an empty list.
		final List<Object> allItems = new ArrayList<Object>(itemCount);
		// Set items item
		if (itemCount > 0)
			allItems.addAll(items);

		setItems(allItems);

		notifyDataSetChanged();

		return this;
	}

	/**
	 * Set selected position
	 * 
	 * @param position
	 * @return this adapter
	 */
	public HomeDropdownListAdapter setSelected(final int position) {
		// Stores the position without a range check and without notifying, so a caller must
		// refresh the view itself; only the next setOrgs corrects an out-of-range value.
		selectedIndex = position;
		return this;
	}

	/**
	 * Get currently selected position
	 * 
	 * @return position
	 */
	public int getSelected() {
		return selectedIndex;
	}

	@Override
	public long getItemId(final int position) {
		return super.getItemId(position);
	}

	@Override
	protected int[] getChildViewIds() {
		// Index 0 in setText calls refers to this one id, so both row layouts must contain
		// tv_org_name.
		return new int[] { R.id.tv_org_name };
	}

	@Override
	public View getDropDownView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			// Initialized with the same child view ids as the main layout, so update can set text
			// the same way on either view.
			convertView = initialize(inflater.inflate(R.layout.org_dropdown_item, null));
		}

		update(position, convertView, getItem(position));
		return convertView;
	}

	private void setImageAndClearTag(final ImageView imageView,
			final int resourceId) {
		imageView.setImageResource(resourceId);
		imageView.setTag(R.id.iv_avatar, null);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Positions past the item count draw the selected entry instead, so the closed spinner
		// shows the chosen row.
		return super.getView(isOrgPosition(position) ? position : selectedIndex,
				convertView, parent);
	}

	@Override
	protected void update(int position, Object item) {
		switch (getAction(position)) {
		case ACTION_CLASS:
			setText(0, " 我的班级  ");
			break;
		case ACTION_MYSPACE:
			setText(0, " 我的空间  ");
			break;

		case ACTION_SCHOOLE:
			setText(0, " 我的学校  ");
			break;
		default:
			// For positions of 3 and up the item is cast to OrgObject but the label set is still a
			// fixed string.
			final OrgObject Org = (OrgObject)item;
			setText(0, " 我的空间 ");
		}
	}
	
}
