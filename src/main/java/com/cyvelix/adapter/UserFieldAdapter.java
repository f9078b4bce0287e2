/*
 * Shows user fields as name/value pairs, one row per field, in the user_field_item layout. The
 * LayoutInflater is obtained once in the constructor and reused for every new row. Each row's two
 * text views are cached in a holder kept as the view's tag, so recycled rows only have their text
 * replaced. Item ids are just list positions.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.UserField;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

public class UserFieldAdapter extends BaseAdapter {
    private List<UserField> fields;
    private Context context;
    private LayoutInflater inflater;

    public UserFieldAdapter(List<UserField> fields, Context context) {
        this.fields = fields;
        this.context = context;
        // Must run before getView, which resolves the layout and both view ids by their string
        // names.
        ResourceIDFinder.init(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fields.size();
    }

    @Override
    public UserField getItem(int position) {
        return fields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and lookups happen only for a new row; recycled rows read their holder from
        // the tag.
        UserFieldViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new UserFieldViewHolder();
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("user_field_item"), null, false);
            viewHolder.name = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("user_field_name"));
            viewHolder.value = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("user_field_value"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserFieldViewHolder) convertView.getTag();
        }
        UserField field = getItem(position);
        // Both texts are set on every bind, so a recycled row never keeps the previous field's
        // name or value.
        viewHolder.name.setText(field.getName());
        viewHolder.value.setText(field.getValue());
        return convertView;
    }

    class UserFieldViewHolder {
        TextView name, value;
    }
}
