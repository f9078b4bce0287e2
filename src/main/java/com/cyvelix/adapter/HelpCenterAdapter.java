/*
 * Lists help-center items as single-line titles, showing each item's value text in the
 * help_list_item layout. Rows are inflated once and the title view is cached in a holder kept in
 * the view's tag, so recycled rows only get new text. Item ids are just list positions.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

public class HelpCenterAdapter extends BaseAdapter {
    private List<HelpCenterItem> items;
    private Context context;

    public HelpCenterAdapter(List<HelpCenterItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Must run before getView, which resolves the layout and title id by their string names.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HelpCenterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only when no recycled view is supplied; otherwise the one stored in
        // the tag is reused.
        HelpCenterViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new HelpCenterViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("help_list_item"), null, false);
            viewHolder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_list_item_title"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelpCenterViewHolder) convertView.getTag();
        }
        HelpCenterItem item = getItem(position);
        // The title shows getValue() of the item.
        viewHolder.title.setText(item.getValue());
        return convertView;
    }

    class HelpCenterViewHolder {
        TextView title;
    }
}
