/*
 * Lists Actor entries with name, age and picture, and marks one as the chosen child using the kid
 * id held by EyeApplication. When that id is 0, the first row is shown as chosen; otherwise a row
 * is chosen when its trimmed id equals the stored id. The select button writes the actor's id,
 * name and picture into EyeApplication and redraws the list. Tapping the row body opens
 * NewContainerActivity for that actor. Rows reuse the same item layout as ClassesAdapter and are
 * recycled through a holder in each row's tag.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.Actor;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {
	private Context ctx;
	private List<Actor> list;
	LayoutInflater inflater;
	private Activity mActivity;

	public FamilyAdapter(Context ctx, Activity mActivity, List<Actor> list) {
		this.ctx = ctx;
		this.mActivity = mActivity;
		this.list = list;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView holder;

		// Child views, including the extra hint text, are looked up once per inflated row.
		// Recycled rows take the holder from the tag, so every view below is set again for each
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.fragment_class_list_item, null);

			holder = new HoderView();
			holder.text = (TextView) convertView
					.findViewById(R.id.txt_my_class_list_name);
			holder.hint = (TextView) convertView.findViewById(R.id.hint);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.txt_my_class_list_iv);
			holder.content = (TextView) convertView
					.findViewById(R.id.txt_my_class_list_hint);
			holder.select = (Button) convertView.findViewById(R.id.class_news);
			holder.liner = (RelativeLayout) convertView
					.findViewById(R.id.txt_my_class_list_Liner);
			holder.selectliner = (LinearLayout) convertView.findViewById(R.id.select_liner);
			convertView.setTag(holder);
		} else {
			holder = (HoderView) convertView.getTag();
		}
		holder.text.setText(list.get(position).getDisplayName());
		// An age of -1 shows an empty hint; any other value is suffixed, so 3 shows as "3岁".
		holder.hint
				.setText(list.get(position).getAge() == -1 ? "" : list.get(
						position).getAge()
						+ "岁");

		// The stored kid id is parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException. A value of 0 counts as no choice yet, and row 0 is highlighted
		// even though no actor was selected.
		if (Integer.valueOf(EyeApplication.getInstance().getKidId()) == 0) {
			if (position == 0) {
				holder.select.setText("已选定宝宝");
				holder.selectliner.setBackgroundResource(R.drawable.bubble1);
			}else{
				holder.select.setText("选定宝宝");
				holder.selectliner.setBackgroundResource(R.drawable.bubble);
			}
		} else {
			// Only the actor's id is trimmed; the stored id is compared exactly as returned.
			boolean isSelect = list.get(position).getId().trim()
					.equals(EyeApplication.getInstance().getKidId());
			if (isSelect) {
				holder.select.setText("已选定宝宝");
				holder.selectliner.setBackgroundResource(R.drawable.bubble1);
			} else {
				holder.select.setText("选定宝宝");
				holder.selectliner.setBackgroundResource(R.drawable.bubble);
			}
		}

		holder.iv.setVisibility(View.VISIBLE);

		holder.select.setTag(list.get(position));

		holder.liner.setTag(list.get(position));

		String pic = list.get(position).getPic();

		// Both branches load through ImageLoaderUtil with the default avatar; when the picture URL
		// is empty, that avatar is also set as the view background.
		if (!TextUtils.isEmpty(pic)) {
			ImageLoaderUtil.load(ctx, pic, R.drawable.touxiang_moren, holder.iv);
		} else {
			ImageLoaderUtil.load(ctx, pic, R.drawable.touxiang_moren, holder.iv);
			holder.iv.setBackgroundResource(R.drawable.touxiang_moren);
		}

		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Actor actor = (Actor) v.getTag();
				// All three values are written before the redraw, so the comparison above then
				// runs against the new id.
				EyeApplication.getInstance().setKidId(actor.getId());
				EyeApplication.getInstance().setKidName(
						actor.getDisplayName());
				EyeApplication.getInstance()
						.setKidPic(actor.getPic());
				notifyDataSetChanged();
			}
		});

		holder.liner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Actor actor = (Actor) v.getTag();

				Intent i = new Intent(mActivity,
						NewContainerActivity.class);
				// The actor id is sent under "key" with the "studnet" type and the display name as
				// the title.
				i.putExtra("key", String.valueOf(actor.getId()));
				i.putExtra("type", "studnet");
				i.putExtra("title", actor.getDisplayName());
				mActivity.startActivity(i);
			}
		});

		return convertView;
	}

	public class HoderView {
		protected ImageView iv;
		protected TextView text;
		protected TextView content;
		protected Button select;
		protected TextView hint;
		protected RelativeLayout liner;
		protected LinearLayout selectliner;
	}

}
