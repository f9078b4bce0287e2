package com.bralanor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.TypeAdapter;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ExtSingleTypeAdapter extends TypeAdapter {

	private final LayoutInflater inflater;

	private Object[] items;

	private final static Object[] emptyItems = new Object[0];

	private final int[] childViewIds;

	private final int layoutResId;

	/**
	 * Creates a single type adapter with the given activity and layout res id
	 * 
	 * @param activity
	 * @param layoutResourceId
	 *            of each list item
	 */
	public ExtSingleTypeAdapter(final Activity activity,
			final int layoutResourceId) {
		this(activity.getLayoutInflater(), layoutResourceId);
	}

	/**
	 * Creates a single type adapter with the given context and layout res id
	 * 
	 * @param context
	 * @param layoutResourceId
	 *            of each list item
	 */
	public ExtSingleTypeAdapter(final Context context,
			final int layoutResourceId) {
		this(LayoutInflater.from(context), layoutResourceId);
	}

	/**
	 * Creates a single type adapter with the given inflater and layout res id
	 * 
	 * @param inflater
	 * @param layoutResourceId
	 *            of each list item
	 */
	public ExtSingleTypeAdapter(final LayoutInflater inflater,
			final int layoutResourceId) {
		this.inflater = inflater;

		layoutResId = layoutResourceId;

		items = emptyItems;

		int[] ids = getChildViewIds();
		if (ids == null)
			ids = new int[0];
		childViewIds = ids;
	}

	/**
	 * Get items
	 * 
	 * @return items
	 */
	protected List<TimelineResponseData> getItems() {
		return (List<TimelineResponseData>) (List<?>) Arrays.asList(items);
	}

	/**
	 * Set items to display in the list
	 * 
	 * @param items
	 *            can be null
	 */
	public void setItems(final Collection<?> items) {
		if (items == null || items.isEmpty())
			setItems(emptyItems);
		else
			setItems(items.toArray());
	}

	/**
	 * Set items to display in the list
	 * 
	 * @param items
	 *            can be null
	 */
	public void setItems(final Object[] items) {
		if (items != null)
			this.items = items;
		else
			this.items = emptyItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public TimelineResponseData getItem(final int position) {

		final TimelineResponseData item = (TimelineResponseData) items[position];
		return item;
	}

	@Override
	public long getItemId(final int position) {
		return items[position].hashCode();
	}

	/**
	 * Initialize the view using the reference created when the convert view
	 * wasn't reused.
	 * <p>
	 * Sub-classes should override this method to modify or set any views
	 * referenced using the childViewIds passed to the constructor.
	 * 
	 * @param view
	 * @return the convert view
	 */
	protected View initialize(View view) {
		return super.initialize(view, childViewIds);
	}

	/**
	 * Update the view using the newly provided reference.
	 * <p>
	 * Calls the {@link #update(int, TimelineResponseData)} method with the item
	 * declared by the new position
	 * 
	 * @param position
	 * @param view
	 */
	protected void update(int position, View view, TimelineResponseData t) {
		setCurrentView(view);
		update(position, t);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = initialize(inflater.inflate(layoutResId, null));
		}

		update(position, convertView, getItem(position));

		return convertView;
	}

	/**
	 * Return list of child view ids whose value will never change
	 * <p>
	 * Template method that should be implemented by sub-classes.
	 * 
	 * @return array of view ids
	 */
	protected abstract int[] getChildViewIds();

	/**
	 * Update a new or recycled view for the item at the given position
	 * <p>
	 * Template method that should be implemented by sub-classes.
	 * 
	 * @param position
	 * @param t
	 */
	protected abstract void update(int position, TimelineResponseData t);

}
