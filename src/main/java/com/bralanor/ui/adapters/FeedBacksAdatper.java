/*
 * Shows course feedback entries, one row each with category, an HTML-rendered comment and a star
 * rating. Views are found once when a row is inflated and kept in a holder stored as the row's
 * tag, so recycled rows skip the lookups. The list passed in must be non-null and is used
 * directly.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralanor.home.R;
import com.cylavo.dto.v2.CoursesResponseCourses;

import java.util.List;

public class FeedBacksAdatper extends BaseAdapter {

	protected Context context;
	protected List<CoursesResponseCourses> data;

	public FeedBacksAdatper(Context context, List<CoursesResponseCourses> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedBackViewHolder feedBackViewHolder;

		if (convertView == null) {
			feedBackViewHolder = new FeedBackViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.feedback_list_item_layout, null);
			convertView.setTag(feedBackViewHolder);
			
			// Padding is applied only when a row is first inflated; recycled rows keep it from
			// that first pass.
			convertView.setPadding(15, 15, 15, 15);
			
			// Looked up only for fresh rows; the holder then carries them for every later reuse of
			// this view.
			feedBackViewHolder.categoryText = (TextView) convertView.findViewById(R.id.feedback_item_category);
			feedBackViewHolder.rateBar=(RatingBar) convertView.findViewById(R.id.feedback_item_rate);
			feedBackViewHolder.contentText = (TextView) convertView.findViewById(R.id.feedback_item_contents);
		} else {
			feedBackViewHolder = (FeedBackViewHolder) convertView.getTag();
		}
		
		feedBackViewHolder.categoryText.setText(data.get(position)
				.getCategory());
		
		// Null content sets an empty text instead of skipping the call, so a recycled row never
		// keeps the previous entry's comment.
		if(data.get(position).getContent() != null){
			// Html.fromHtml turns markup into styled text, so tags in the content render rather
			// than show as raw characters.
			Spanned spanned=Html.fromHtml(data.get(position).getContent());
			feedBackViewHolder.contentText.setText(spanned);
		} else {
			feedBackViewHolder.contentText.setText("");
		}
	
		// The rating bar shows whatever getRate returns, e.g. 3.5 fills three and a half stars if
		// the bar allows half steps.
		feedBackViewHolder.rateBar.setRating(data.get(position).getRate());

		return convertView;
	}

	class FeedBackViewHolder {
		TextView categoryText;
		RatingBar rateBar;
		TextView contentText;
	}
}
