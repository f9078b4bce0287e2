/*
 * Lists a moment's comments, one row per item, showing the commenter's avatar, display name,
 * publish time converted from milliseconds, and HTML content rendered as styled text. A recycled
 * row is reused only when it was built for the same position; otherwise a new row is inflated and
 * its views are cached in a CommentHolder. When a remove listener has been set through
 * setOnClickListener, tapping a row hands that row's comment to it.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.R;
import com.bralanor.home.activity.IRemoveCommentListener;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.MomentDetailCommentsItem;

import java.util.List;

public class MomentDetailAdapter extends BaseAdapter {

	private Context context;
	 private List<MomentDetailCommentsItem> comments;
	 IRemoveCommentListener removeCommentListener;
	 private final AvatarLoader avatarLoader;
	 
	public MomentDetailAdapter(Context context, List<MomentDetailCommentsItem> comments, AvatarLoader avatarLoader) {
		this.context = context;
		this.comments = comments;
		this.avatarLoader = avatarLoader;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int index) {
		// Unlike the grid adapters, this returns the comment object itself.
		return comments.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		MomentDetailCommentsItem item = comments.get(position);
		CommentHolder holder;
		// A recycled view is accepted only if its holder recorded this very position; any other
		// recycled view is dropped and a fresh layout is inflated. The cast holds for views this
		// method created, because each one gets a CommentHolder tag.
		if (convertView != null && ((CommentHolder) convertView.getTag()).position == position) {
			holder = (CommentHolder) convertView.getTag();
		} else {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_talk_comment_item, null);
			
			// The position is written only at inflation, which makes it the key the reuse check
			// compares against.
			holder.position = position;
			holder.avatarView = (ImageView) convertView.findViewById(R.id.smallHead_imageView);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_textView);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_textView);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_textView);
			
			convertView.setTag(holder);
		}
		// If there is no picture address, the loader is given null and the default avatar is set
		// as the background.
		if (!TextUtils.isEmpty(item.getActor().getPic())) {
			ImageLoaderUtil.load(context, item.getActor().getPic(), holder.avatarView);
		} else {
			ImageLoaderUtil.load(context, null, holder.avatarView);
			holder.avatarView.setBackgroundResource(R.drawable.touxiang_moren);
		}
		holder.timeView.setText(CommonUtil.convertTimeInMillis2Date(item.getPublished()));
		holder.nameView.setText(item.getActor().getDisplayName());
		holder.nameView.setTag(item.getId());
		
		// Text is set only when content is non-null, so a reused row with null content keeps the
		// text it already showed.
		if (item.getObject().getContent() != null) {
			Spanned content = Html.fromHtml(item.getObject().getContent());
			holder.contentView.setText(content);
		}
		
		//remove comment item
		if(removeCommentListener != null){
			// The listener is checked when the row is bound, so rows bound before
			// setOnClickListener get no click handler until they are bound again.
			convertView.setOnClickListener(new CommentClickListener(item));
		}
		
		return convertView;
	}
	
	static class CommentHolder {
		ImageView avatarView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		int position = -1;
	}
	
	/**
	 * Keeps the comment that was bound to the row, so a tap reports that exact item.
	 */
	class CommentClickListener implements View.OnClickListener{
		
		private MomentDetailCommentsItem comment;
		
		public CommentClickListener(MomentDetailCommentsItem comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View view) {
			// Reads the adapter's listener field when the tap happens, not when the row was bound.
			removeCommentListener.onClick(comment);
		}
	
	}

	/**
	 * Only rows bound after this call pick up a click handler.
	 */
	public void setOnClickListener(IRemoveCommentListener removeListener) {
		this.removeCommentListener = removeListener;
	}

}
