/*
 * Shows a feedback conversation as a list of comments, each with author, date, text, a send-state
 * indicator and, when it has attachments, a grid of thumbnails. Every comment row gets its own
 * nested attachment adapter plus click and long-click listeners bound to that comment's attachment
 * list. Tapping an image opens ImageActivity over all of the comment's images. Long-pressing
 * offers to download the file through NetCloud, whose result comes back to the shared
 * loadListener. The imageLoader passed in draws every thumbnail.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.cyvelix.ImageActivity;
import com.kf5.support.imageloader.core.KF5ImageLoader;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.utils.FileUtiles;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDetailAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> comments;
    private KF5ImageLoader imageLoader;

    public FeedBackDetailAdapter(Context context, List<Comment> comments, KF5ImageLoader imageLoader) {
        this.context = context;
        this.comments = comments;
        this.imageLoader = imageLoader;
        // Must run before getView, which finds layouts, view ids, drawables and strings by name.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and their views are cached in a holder kept as the view's tag.
        FeedBackDetailViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FeedBackDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("feed_back_detail_item"), null, false);
            viewHolder.content = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_content"));
            viewHolder.date = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_date"));
            viewHolder.name = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_name"));
            viewHolder.gridView = (NoScrollGridView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detai_grid_view"));
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("progressBar"));
            viewHolder.failedImage = (ImageView)convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_failed_image"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeedBackDetailViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        viewHolder.content.setText(comment.getContent());
        viewHolder.date.setText(comment.getCreated_at());
        viewHolder.name.setText(comment.getAuthor_name());
        // The adapter and listeners are rebuilt on every bind rather than kept in the holder,
        // because a recycled row may have shown another comment's attachments. A null or empty
        // list hides the grid with GONE so it takes no space.
        if (comment.getList() != null && comment.getList().size() > 0) {
            AttachmentAdapter adapter = new AttachmentAdapter(comment.getList(), context);
            viewHolder.gridView.setVisibility(View.VISIBLE);
            viewHolder.gridView.setAdapter(adapter);
            viewHolder.gridView.setOnItemClickListener(new AttachmentClickListener(comment.getList()));
            viewHolder.gridView.setOnItemLongClickListener(new AttachmentLongClickListener(comment.getList()));
        } else {
            viewHolder.gridView.setVisibility(View.GONE);
        }
        // SENDING shows only the progress bar, FAILED shows only the failure icon, and SUCCESS
        // hides both. INVISIBLE keeps their space reserved, so the row does not shift as the
        // status changes.
        switch (comment.getMessageStatu()){
            case SUCCESS:
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failedImage.setVisibility(View.INVISIBLE);
                break;
            case SENDING:
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.failedImage.setVisibility(View.INVISIBLE);
                break;
            case FAILED:
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failedImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return convertView;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    class FeedBackDetailViewHolder {
        TextView name;
        TextView content;
        TextView date;
        NoScrollGridView gridView;
        ProgressBar progressBar;
        ImageView failedImage;
    }

    /**
     * Feeds one comment's attachments to its grid: images appear as thumbnails, other files as a
     * shared document icon.
     */
    class AttachmentAdapter extends BaseAdapter {
        private List<Attachment> attachments;
        private Context context;

        public AttachmentAdapter(List<Attachment> attachments, Context context) {
            this.attachments = attachments;
            this.context = context;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Object getItem(int position) {
            return getAttachment(position);
        }

        public Attachment getAttachment(int position){
            return attachments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return attachments.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttachmentViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new AttachmentViewHolder();
                convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("grid_view_item"), null, false);
                viewHolder.image = (ImageView) convertView.findViewById(ResourceIDFinder.getResIdID("image_view"));
                ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
                // Square thumbnails are a third of the display width less 48 px. On a 1080 px
                // display that gives (1080 - 48) / 3 = 344 px per side. This is set only at
                // inflation, since recycled views keep their params.
                params.width = (Utils.getDisplayWidth(context) - 48) / 3;
                params.height = (Utils.getDisplayWidth(context) - 48) / 3;
                viewHolder.image.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AttachmentViewHolder) convertView.getTag();
            }
            Attachment attachment = attachments.get(position);

            // The type check uses the part of the name after the last dot, so "photo.jpg" gives
            // "jpg" and "a.b.png" gives "png"; a name without a dot gives "".
            boolean isImage = Utils.isImage(getExtension(attachment.getName()));
            if (isImage) {
                if (attachment.getContent_url().startsWith("http")) {
                    imageLoader.displayImage(attachment.getContent_url(), viewHolder.image);
                } else {
                    imageLoader.displayImage("file://" + attachment.getContent_url(), viewHolder.image);
                }
            } else {
                imageLoader.displayImage("drawable://" + ResourceIDFinder.getResDrawableID("document_img"), viewHolder.image);
            }
            return convertView;
        }

        class AttachmentViewHolder {
            ImageView image;
        }
    }

    /**
     * Opens the image viewer only when the tapped attachment is an image; taps on other types do
     * nothing.
     */
    class AttachmentClickListener implements AdapterView.OnItemClickListener{
        private List<Attachment> attachments;

        public AttachmentClickListener(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Utils.isImage(getExtension(attachments.get(position).getName()))) {
                // Image URLs are collected in list order, and the viewer's start index is the
                // tapped URL's place in this filtered list. For example, with [doc, img1, img2],
                // tapping position 2 gives two URLs and index 1. If a URL appears twice, indexOf
                // returns the earlier one.
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < attachments.size(); i++ ){
                    Attachment attachment = attachments.get(i);
                    if(Utils.isImage(getExtension(attachment.getName()))){
                        images.add(attachment.getContent_url());
                    }
                }
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("image_index", images.indexOf(attachments.get(position).getContent_url()));
                // The cast holds because images was created as an ArrayList above.
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) images);
                context.startActivity(intent);
            }
        }
    }

    /**
     * A long press either reports that a file with this name already exists, or asks for
     * confirmation before downloading it.
     */
    class AttachmentLongClickListener implements AdapterView.OnItemLongClickListener{
        private List<Attachment> attachments;

        public AttachmentLongClickListener(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Attachment attachment = attachments.get(position);
            if(FileUtiles.isFileExist(attachments.get(position).getName())){
                Toast.makeText(context, ResourceIDFinder.getResStringID("downed"), Toast.LENGTH_SHORT).show();
            }else {
                context.getResources().getString(ResourceIDFinder.getResStringID("down_attach"), attachment.getName());
                // Only the second button has a listener. It dismisses the dialog, shows a toast
                // and starts the request, whose outcome arrives at loadListener.
                new MessageBox(context).setTitle("温馨提示").setMessage("是否下载当前文件？")
                        .setButton1("取消", null).setButton2("确定", new MessageBox.onClickListener() {
                    @Override
                    public void onClick(MessageBox messageBox) {
                        messageBox.dismiss();
                        Toast.makeText(context, context.getResources().getString(ResourceIDFinder.getResStringID("downing")), Toast.LENGTH_SHORT).show();
                        NetCloud.sendGetFileRequest(context, attachment.getContent_url(), attachment.getName(), loadListener);
                    }
                }).show();
            }
            // Returning true consumes the long press, so the grid does not also deliver a normal
            // click for it.
            return true;
        }
    }
    /**
     * Shared by every download started from this adapter. Only error status 0 produces a toast,
     * with GlobalVariable.SAVE formatted into the message; other statuses show nothing.
     */
    private DataLoadListener loadListener = new DataLoadListener() {
        @Override
        public void onLoadData(MessageStatus status) {
            if(status.getErrorStatus() == 0){
                Toast.makeText(context, context.getResources().getString(ResourceIDFinder.getResStringID("downing_ok"), GlobalVariable.SAVE), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
