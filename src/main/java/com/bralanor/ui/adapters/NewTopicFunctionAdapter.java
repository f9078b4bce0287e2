/*
 * Backs a grid of function icons where at most one cell is selected: getView shows each item's
 * first icon, or its second for the selected position, and setSeclection records the choice and
 * redraws. The selected index is static, so every instance shares it and each constructor resets
 * it to -1.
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
import com.cylavo.dto.v2.ObjectItem;

import java.util.List;

public class NewTopicFunctionAdapter extends BaseAdapter {

    protected Context context;
    protected static int clickTemp = -1;
    protected List<ObjectItem> listNewTopicFunctionData;

    protected AvatarLoader avatars;

    protected static String clickObjectType = "";

    public NewTopicFunctionAdapter(Context context,
                                   List<ObjectItem> listNewTopicFunctionData,
                                   AvatarLoader avatars) {

        this.context = context;
        this.listNewTopicFunctionData = listNewTopicFunctionData;
        this.avatars = avatars;
        clickTemp = -1;

    }

    @Override
    public int getCount() {
        return listNewTopicFunctionData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ObjectItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FunctionViewHolder holder = null;

        if (convertView == null) {
            holder = new FunctionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_conversation_functions_grid_layout, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.chat_conversation_function_image);
            convertView.setTag(holder);
            convertView.setPadding(0, 15, 0, 15);

        } else {
            holder = (FunctionViewHolder) convertView.getTag();
        }

        // The icon key is position plus 100, or plus 1000 when selected, so position 3 uses "103"
        // normally and "1003" when chosen, keeping the two icon states apart. The selected item's
        // icon list needs at least two entries.
        String key = listNewTopicFunctionData.get(position).getTag();
        int distance = 100;
        String url = (String) listNewTopicFunctionData.get(position).getIcon().get(0);

        Integer temp = position;

        if (clickTemp == position) {
            distance = 1000;
            url = (String) listNewTopicFunctionData.get(position).getIcon().get(1);
        }

        temp = temp + distance;

        avatars.bindFunctionIcon(holder.icon, String.valueOf(temp), url);

        holder.label = (TextView) convertView.findViewById(R.id.chat_conversation_function_text);
        holder.label.setText(key);

        return convertView;
    }

    /**
     * 获取选择的item分类名称
     */
    public String getObjectType() {
        // -1 means nothing is chosen and gives an empty string; otherwise the selected item's name
        // is returned.
        if (clickTemp >= 0) {
            return listNewTopicFunctionData.get(clickTemp).getName();
        } else {
            return "";
        }

    }

    /**
     * 获取选择的item分类名称
     */
    public String getObjectName() {
        // Same rule as getObjectType, but returns the selected item's tag, the text shown as its
        // label.
        if (clickTemp >= 0) {
            return listNewTopicFunctionData.get(clickTemp).getTag();
        } else {
            return "";
        }

    }

    /**
     * 设置已点击状态
     */
    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
    }

    class FunctionViewHolder {
        ImageView icon;
        TextView label;
    }

}
