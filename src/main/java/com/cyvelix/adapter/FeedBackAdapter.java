/*
 * Lists feedback requests, showing each one's creation date, description and status, plus an
 * update marker. While a row is bound, the request is matched by id against a locally stored
 * Message, whose update time and read flag decide whether the marker shows. New or changed
 * requests are written back as unread, so binding a row also writes to the database. The
 * constructor opens that database and prepares ResourceIDFinder before any row is bound.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.model.Message;
import com.cyvelix.model.Requester;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
    private List<Requester> requesters;
    private Context context;
    private KF5SDKtoHelper dbHelper;

    public FeedBackAdapter(List<Requester> requesters, Context context, KF5SDKtoHelper dbHelper) {
        this.requesters = requesters;
        this.context = context;
        this.dbHelper = dbHelper;
        // Opened once here because getView reads and writes through dbHelper for every row it
        // binds.
        this.dbHelper.openDatabase();
        // Must run before getView, which looks up layout and view ids by their string names.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return requesters.size();
    }

    @Override
    public Requester getItem(int position) {
        return requesters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and its child views are cached in a holder stored as the
        // view's tag, so recycled rows skip the findViewById lookups.
        FeedBackViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FeedBackViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("look_feed_back_listview_item"), null, false);
            viewHolder.date = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_listitem_date"));
            viewHolder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_listitem_title"));
            viewHolder.status = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_listitem_statu"));
            viewHolder.updateImage = (ImageView)convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_listitem_update"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeedBackViewHolder) convertView.getTag();
        }
        Requester requester = getItem(position);
        // There are three cases: no stored record, a stored record whose update time differs, or
        // one that matches. For example, a stored time "A" against a server time "B" replaces the
        // record with time B and read=false, so the marker stays visible while the read flag is
        // false.
        Message message = dbHelper.queryOneData(requester.getId());
        if (message != null) {
            // TextUtils.equals treats two nulls as equal, so a time missing on both sides counts
            // as unchanged.
            if (!TextUtils.equals(message.getUpdateTime(), requester.getUpdated_at())) {
                message = new Message();
                message.setId(requester.getId());
                message.setUpdateTime(requester.getUpdated_at());
                message.setRead(false);
                dbHelper.updateDataByID(message);
                viewHolder.updateImage.setVisibility(View.VISIBLE);
            }else {
                if(message.isRead()){
                    viewHolder.updateImage.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.updateImage.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // First time this id is seen: it is stored as unread so later binds compare against
            // this update time.
            message = new Message();
            message.setId(requester.getId());
            message.setUpdateTime(requester.getUpdated_at());
            message.setRead(false);
            dbHelper.insert(message);
            viewHolder.updateImage.setVisibility(View.VISIBLE);
        }
        viewHolder.date.setText(requester.getCreated_at());
        viewHolder.title.setText(requester.getDescription());
        viewHolder.status.setText(requester.getStatus());
        return convertView;
    }

    class FeedBackViewHolder {
        TextView date;
        TextView title;
        TextView status;
        ImageView updateImage;
    }
}
