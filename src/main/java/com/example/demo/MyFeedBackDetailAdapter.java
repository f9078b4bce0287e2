/*
 * Renders a feedback conversation as list rows, one per comment, showing its text, author, time,
 * send state and a grid of attachment tiles. getView binds each row through a cached holder and
 * gives the grid a fresh AttachmentGridAdapter plus click and long-click listeners built on that
 * comment's attachment list. A tap on an image tile opens ImageActivity with every image URL of
 * the comment. A long tap offers to download the file, and the shared listener field reports a
 * finished download with a toast. The constructor initialises ResourceIDFinder so the later
 * lookups by resource name resolve against this context.
 */
package com.example.demo;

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

public class MyFeedBackDetailAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference and not copied; getCount, getItem and row binding all read
	 * it directly, so the caller's changes show after notifyDataSetChanged.
	 */
	private List<Comment> comments;
	private Context context;
	/**
	 * Shared loader used by every attachment tile; supplied by the caller instead of being created
	 * per row.
	 */
	private KF5ImageLoader imageLoader;

	public MyFeedBackDetailAdapter(Context context, List<Comment> comments,
			KF5ImageLoader imageLoader) {
		this.context = context;
		this.comments = comments;
		this.imageLoader = imageLoader;
		// Must run before getView, whose layout and id lookups resolve names through
		// ResourceIDFinder.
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
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder;
		// Inflation and findViewById only happen for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new DetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceIDFinder.getResLayoutID("feed_back_detail_item"),
					null, false);
			holder.contentView = (TextView) convertView
					.findViewById(ResourceIDFinder
							.getResIdID("feed_back_detail_content"));
			holder.dateView = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("feed_back_detail_date"));
			holder.nameView = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("feed_back_detail_name"));
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(ResourceIDFinder
							.getResIdID("feed_back_detai_grid_view"));
			holder.progressBar=(ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("progressBar"));
			holder.failedImage=(ImageView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_failed_image"));
			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}
		Comment comment = getItem(position);
		holder.contentView.setText(comment.getContent());
		holder.dateView.setText(comment.getCreated_at());
		holder.nameView.setText(comment.getAuthor_name());
		// A new grid adapter and new listeners are set on every bind because the row may be
		// recycled from another comment; the GONE branch hides the grid that the row showed for
		// its previous comment.
		if (comment.getList() != null && comment.getList().size() > 0) {
			// 开始加载图片数据
			AttachmentGridAdapter adapter = new AttachmentGridAdapter(
					comment.getList(), context);
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setOnItemClickListener(new AttachmentClickListener(
					comment.getList()));
			holder.gridView
					.setOnItemLongClickListener(new AttachmentLongClickListener(
							comment.getList()));
		} else {
			holder.gridView.setVisibility(View.GONE);
		}
		// Only these three cases touch the progress bar and the failure icon; any other status
		// leaves both as the recycled row last had them.
		switch (comment.getMessageStatu()) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.failedImage.setVisibility(View.INVISIBLE);
			break;
		case SENDING:
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failedImage.setVisibility(View.INVISIBLE);
			break;
		case FAILED:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.failedImage.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

	/**
	 * Returns the text after the last dot, or an empty string when there is none: "a.b.png" gives
	 * "png", "readme" gives "", and a trailing dot also gives "".
	 */
	private static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Caches a row's child views so rebinding skips the id lookups.
	 */
	class DetailViewHolder {
		TextView contentView;
		TextView nameView;
		TextView dateView;
		NoScrollGridView gridView;
		ProgressBar progressBar;
		ImageView failedImage;
	}

	/**
	 * Offers to download one attachment, picked by the tile position in the comment's attachment
	 * list.
	 */
	class AttachmentLongClickListener implements AdapterView.OnItemLongClickListener {
		private List<Attachment> attachments;

		public AttachmentLongClickListener(List<Attachment> attachments) {
			this.attachments = attachments;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			final Attachment attachment = attachments.get(position);

			// Existence is checked by file name only, so a stored file with the same name counts
			// as already downloaded and only the "downed" message appears.
			if (FileUtiles.isFileExist(attachments.get(position).getName())) {
				Toast.makeText(context,
						ResourceIDFinder.getResStringID("downed"),
						Toast.LENGTH_SHORT).show();
			} else {

				// Asks for confirmation; only the second button has a listener and starts a
				// download.
				new MessageBox(context)
						.setTitle("温馨提示")
						.setMessage("是否下载当前文件？")
						.setButton1("取消",
								null)
						.setButton2("确定",
								new MessageBox.onClickListener() {

									@Override
									public void onClick(MessageBox dialog) {
										dialog.dismiss();
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																ResourceIDFinder
																		.getResStringID("downing")),
												Toast.LENGTH_SHORT).show();
										// The result arrives later in the shared listener field,
										// which only reacts to a zero error status.
										NetCloud.sendGetFileRequest(context,
												attachment.getContent_url(),
												attachment.getName(), listener);
									}
								}).show();
			}

			// Returning true consumes the long press, so the item click does not also open the
			// image viewer.
			return true;
		}

	}

	/**
	 * Opens the image viewer for image attachments; taps on other file types do nothing.
	 */
	class AttachmentClickListener implements AdapterView.OnItemClickListener {
		private List<Attachment> attachments;

		public AttachmentClickListener(List<Attachment> attachments) {
			this.attachments = attachments;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String fileName = attachments.get(position).getName();
			if (Utils.isImage(getExtension(fileName))) {
				// Collects only image URLs, so the start index must be looked up in this filtered
				// list: for a.jpg, b.pdf and c.png, tapping c.png gives urls [a, c] and index 1.
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < attachments.size(); i++) {
					Attachment attachment = attachments.get(i);
					if (Utils.isImage(getExtension(attachment.getName()))) {
						urls.add(attachment.getContent_url());
					}
				}
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("image_index",
						urls.indexOf(attachments.get(position).getContent_url()));
				intent.putStringArrayListExtra("image_urls", urls);
				context.startActivity(intent);
			}

		}

	}

	/**
	 * Shared by every download started from this adapter; a nonzero error status produces no
	 * message.
	 */
	private DataLoadListener listener = new DataLoadListener() {

		@Override
		public void onLoadData(MessageStatus messageStatus) {
			if (messageStatus.getErrorStatus() == 0) {
				// The success text is a format string filled with GlobalVariable.SAVE as its
				// argument.
				Toast.makeText(
						context,
						context.getResources().getString(
								ResourceIDFinder.getResStringID("downing_ok"),
								GlobalVariable.SAVE), Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	/**
	 * Supplies the attachment tiles for one comment's grid; its context field shadows the outer
	 * adapter's.
	 */
	class AttachmentGridAdapter extends BaseAdapter {
		private List<Attachment> attachments;
		private Context context;

		public AttachmentGridAdapter(List<Attachment> attachments,
				Context context) {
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

		public Attachment getAttachment(int position) {
			return attachments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return attachments.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceIDFinder.getResLayoutID("grid_view_item"),
						null, false);
				holder.imageView = (ImageView) convertView
						.findViewById(ResourceIDFinder.getResIdID("image_view"));
				ViewGroup.LayoutParams layoutParams = holder.imageView
						.getLayoutParams();
				// Three square tiles per row, sized once when the tile is inflated: the display
				// width minus 48, divided by three, so a width of 1080 gives (1080 - 48) / 3 = 344
				// per side.
				layoutParams.width = (Utils.getDisplayWidth(context) - 48) / 3;
				layoutParams.height = (Utils.getDisplayWidth(context) - 48) / 3;
				holder.imageView.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			Attachment attachment = attachments.get(position);
			String attachName = attachment.getName();
			String url = null;
			if (Utils.isImage(getExtension(attachName))) {
				url = attachments.get(position).getContent_url();
				if (url.startsWith("http")) {
					imageLoader.displayImage(url, holder.imageView);
				} else {
					String imageUrl = "file://" + url;
					imageLoader.displayImage(imageUrl, holder.imageView);
				}
			}else{
				imageLoader.displayImage("drawable://"+ResourceIDFinder.getResDrawableID("document_img"), holder.imageView);
			}
			
			return convertView;
		}

		class GridViewHolder {
			ImageView imageView;
		}
	}
}
