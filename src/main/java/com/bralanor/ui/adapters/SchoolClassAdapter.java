/*
 * Grid adapter that inflates school_class_gridview_item_layout cells with 15-pixel padding on each
 * side. It holds a Context for inflation and a MainImagesLoader handed in by the caller, and
 * reuses a recycled cell together with the ViewHolder stored in its tag.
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
import com.bralanor.mobile.util.MainImagesLoader;

public class SchoolClassAdapter extends BaseAdapter {
    protected Context context;
    protected MainImagesLoader avatars;

    public SchoolClassAdapter(Context context,MainImagesLoader avatars){
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getCount() {
        return -1;
    }

    @Override
    public Object getItem(int position) {
        // Both the item and its id are simply the position index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null){
            viewHolder= new ViewHolder();

            convertView= LayoutInflater.from(context).inflate(R.layout.school_class_gridview_item_layout,null);
            // The holder is stored as the view's tag so the else branch can recover it from a
            // recycled cell.
            convertView.setTag(viewHolder);
            // Padding is set only on first inflation, and recycled cells keep it.
            convertView.setPadding(15,15,15,15);

        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }



        return convertView;

    }

    class ViewHolder{
        ImageView imageView;
        TextView textView;
    }

}
