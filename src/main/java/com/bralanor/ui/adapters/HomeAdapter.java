package com.bralanor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.HomeResponseData;

import java.util.List;

/**
 * Home feed adapter
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<HomeResponseData> homeItems;

	private BaseAdapter adapter;
	
	private final Activity activity;
	private final AvatarLoader avatarLoader;
	
	private final HttpImageGetter imageGetter;
	private final ThumbnailLoader thumbnailLoader;

	private final AQuery query;


	/**
	 * Create feed adapter
	 * 
	 * @param context
	 * @param activity
	 * @param inflater
	 * @param homeItems
	 * @param avatarLoader
	 * @param imageGetter
	 * @param thumbnailLoader
	 * @param query
	 */
	public HomeAdapter(Context context, Activity activity,
			LayoutInflater inflater, List<HomeResponseData> homeItems,
			AvatarLoader avatarLoader, HttpImageGetter imageGetter,
			ThumbnailLoader thumbnailLoader, AQuery query) {
		
		this.context = context;
		this.activity = activity;
		this.avatarLoader = avatarLoader;
		this.imageGetter = imageGetter;
		this.thumbnailLoader = thumbnailLoader;
		this.homeItems = homeItems;
		this.inflater=LayoutInflater.from(context);
		this.query = query;
	}

	public int getCount() {
		return homeItems.size();
	}

	public HomeResponseData getItem(int position) {
		return homeItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position >= homeItems.size()) {
			
			convertView = null;
			
		} else {
			
			HomeResponseData data = homeItems.get(position);
			HomeViewHolder homeViewHolder;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.conversation_item, null);
				homeViewHolder = new HomeViewHolder();
				
				homeViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
				homeViewHolder.tipCountText = (TextView) convertView.findViewById(R.id.tipCount_tv);
				homeViewHolder.nicknameText = (TextView) convertView.findViewById(R.id.nickname_tv);
				homeViewHolder.lastMessageText = (TextView) convertView.findViewById(R.id.last_msg_tv);
				homeViewHolder.updateTimeText = (TextView) convertView.findViewById(R.id.update_time_tv);
				homeViewHolder.tipCountPointText = (TextView) convertView.findViewById(R.id.tipCountPoint_tv);
				
				homeViewHolder.avatarProspectView = (ImageView) convertView.findViewById(R.id.avatar_prospect_iv);
				convertView.setTag(homeViewHolder);
				
			} else {
				homeViewHolder = (HomeViewHolder) convertView.getTag();
			}
			
			if(data.getPic() != null && data.getPic().length() > 0){
				ImageLoaderUtil.load(context, data.getPic(), homeViewHolder.avatarView);
			}
			
			if(data.getLastMessage() != null && 
					data.getLastMessage().getMessage() != null){
				homeViewHolder.lastMessageText.setText(data.getLastMessage().getMessage());
				if(data.getLastMessage().getDate() != null && 
						data.getLastMessage().getDate().length() > 0){
					String relativeTimeSpanString = TimeUtils.getRelativeTime(Long.valueOf(data.getLastMessage().getDate())).toString();
					homeViewHolder.updateTimeText.setText(relativeTimeSpanString);
				}
			}else{
				homeViewHolder.lastMessageText.setText("");
				homeViewHolder.updateTimeText.setText("");
			}
			homeViewHolder.nicknameText.setText(data.getDisplayName());
			
			if(data.getNewMsgCount() != null && data.getNewMsgCount().length() > 0
					&& Long.parseLong(data.getNewMsgCount()) >= 1){
				
				if (Long.parseLong(data.getNewMsgCount())>=100) {
					homeViewHolder.tipCountText.setText("");
					homeViewHolder.tipCountText.setVisibility(View.GONE);
					homeViewHolder.avatarProspectView.setVisibility(View.GONE);
				}else{
					homeViewHolder.tipCountText.setText(String.valueOf(data.getNewMsgCount()));
					homeViewHolder.tipCountText.setVisibility(View.VISIBLE);
					homeViewHolder.avatarProspectView.setVisibility(View.GONE);
				}
				
				homeViewHolder.tipCountPointText.setVisibility(View.GONE);
			}else if(data.getNewMsgCount() != null && data.getNewMsgCount().length() > 0 && 
					Long.parseLong(data.getNewMsgCount())==-1){
				homeViewHolder.tipCountText.setVisibility(View.GONE);
				homeViewHolder.tipCountPointText.setVisibility(View.VISIBLE);
			}
			else{
				homeViewHolder.tipCountText.setText("");
				homeViewHolder.tipCountText.setVisibility(View.GONE);
				homeViewHolder.avatarProspectView.setVisibility(View.GONE);
				homeViewHolder.tipCountPointText.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class HomeViewHolder{
		ImageView avatarView;
		TextView tipCountText;
	    TextView nicknameText;
	    TextView lastMessageText;
	    TextView updateTimeText;
	    TextView tipCountPointText;
	    
	    ImageView avatarProspectView;
	}
}
