/*
 * Backs a staggered grid with a list of photo wall entries. setItems replaces the list and
 * addMoreItem appends to it. getView binds each position to a recycled cell: it loads the
 * thumbnail, shows a video badge based on media type and opens a full-screen pager on tap. Binding
 * and clicks read the same list those two methods change, so changes appear only once the grid
 * reads the adapter again.
 */
package com.bralanor.android.widget.staggeredgridview.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.costum.android.widget.PhotoData;
import com.bralanor.home.R;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.PhotosWallObject;

import java.util.ArrayList;
import java.util.List;

public class STGVAdapter extends BaseAdapter {

    private Context context;
    private Application application;
    private Activity activity = null;
    private List<PhotosWallObject> photos = new ArrayList<PhotosWallObject>();
    private List<String> descriptions = new ArrayList<String>();

    public STGVAdapter(Context context, Application application, Activity activity) {
        this.context = context;
        this.application = application;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return (photos == null) ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The position is expected to lie in 0..getCount()-1, the range the grid asks for.
        PhotosWallObject photo = photos.get(position);

        String imgUrl = photo.getThumbnail();

        ViewHolder holder;

        // A new cell is inflated, with its child views cached in a ViewHolder tag, only when no
        // recycled view is offered. Otherwise the cached holder is reused, which avoids
        // findViewById on every bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.cell_stgv, null);

            holder.image = (STGVImageView) convertView.findViewById(R.id.img_content);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_content);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is rewritten on every bind because a recycled cell may have shown another
        // position. The click listener reads this tag rather than the getView argument.
        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                List<PhotosWallObject> tempPhoto = null;

                int size = photos.size();

                // Pass at most 50 photos to the viewer, keeping the clicked one inside the window
                if (size > 50) {
                    // Example with 80 photos: tapping position 10 gives the sub-list 10..59 and
                    // start index 0. Tapping position 40 gives 30..79 and start index 40 - 30 =
                    // 10.
                    if (size - position > 50) {
                        tempPhoto = photos.subList(position, position + 50);
                        position = 0;
                    }
                    else {
                        tempPhoto = photos.subList(size - 50, size);
                        position = position - (size - 50);
                    }
                }
                else {
                    tempPhoto = photos;
                }

                ViewPagerActivity.createAndStartActivityWithPhotos(activity, PhotoData
                        .photoWallToMe(tempPhoto), position, true, null);
            }
        });

        // Equal ratio fields make STGVImageView measure the cell as a square, whatever the photo's
        // real size.
        holder.image.mHeight = 200;
        holder.image.mWidth = 200;

        ImageLoaderUtil.load(application, imgUrl, R.drawable.personactivity_takephoto_icon_bg, holder.image);


       // A missing media type is treated like a video and shows the badge.
       if (photo.getMediaType() == null || photo.getMediaType().contains("video")){
           holder.videoIcon.setVisibility(View.VISIBLE);
       }
       else{
           holder.videoIcon.setVisibility(View.GONE);
       }

        return convertView;
    }

    /**
     * Both arguments must be non-null for addAll. The adapter keeps its own lists and copies the
     * elements into them.
     */
    public void setItems(List<PhotosWallObject> items, List<String> desc) {
        photos.clear();
        photos.addAll(items);

        descriptions.clear();
        descriptions.addAll(desc);
    }

    public void addMoreItem(List<PhotosWallObject> items, List<String> desc) {
        photos.addAll(items);

        descriptions.addAll(desc);
    }

    class ViewHolder {
        STGVImageView image;
        ImageView videoIcon;
    }
}
