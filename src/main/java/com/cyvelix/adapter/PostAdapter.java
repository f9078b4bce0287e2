/*
 * Lists posts by title. It reuses the help_list_item layout and title id that HelpCenterAdapter
 * uses, so changes to that layout affect both lists. Rows are inflated once, with the title view
 * cached in a holder stored as the view's tag. Item ids are just list positions.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Post;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

public class PostAdapter extends BaseAdapter {
    private List<Post> posts;
    private Context context;

    public PostAdapter(List<Post> posts, Context context) {
        this.posts = posts;
        this.context = context;
        // Must run before getView, which finds the layout and title view by name.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a recycled view arrives, its tag holds the holder set at inflation, so only the
        // text changes.
        PostViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PostViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("help_list_item"), null, false);
            viewHolder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_list_item_title"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }
        Post post = getItem(position);
        viewHolder.title.setText(post.getTitle());
        return convertView;
    }

    class PostViewHolder {
        TextView title;
    }
}
