/*
 * Binds a list of homework timeline entries to rows that share one layout, where a ViewStub is
 * filled once per recycled row with an image grid, video thumbnail or link block chosen from the
 * entry's media type and attachment count. getItemViewType and getViewTypeCount let the list
 * recycle only rows of the same type, so the stub inflated when a row is created stays valid
 * whenever the row is reused. getView fills the holder, sets media and audio controls, calls
 * setupValuesforItem for the common header and text, then sets the status badge and the bottom
 * bar. Click listeners built during binding open the user page, the photo viewer or the video
 * player, or toggle audio through the shared AmrPlayer.
 */
package com.bralanor.home.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.PhotoData;
import com.bralanor.amr.AmrPlayer;
import com.bralanor.childcare.UmengShareUtil;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.mobile.ui.RecyclingImageView;
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.DensityUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.view.FavListItemImageBottom;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Actor;
import com.cylavo.dto.v2.TimelineItemAttachment;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassHomeWorkDetailAdatper extends BaseAdapter {

	// 最多9个图片
	class AlbumIds {
		/**
		 * View ids of the nine image slots in the grid layouts; slot i shows attachment i, so at
		 * most nine images are ever shown.
		 */
		public int[] album_img = new int[] { R.id.album_img_0,
				R.id.album_img_1, R.id.album_img_2, R.id.album_img_3,
				R.id.album_img_4, R.id.album_img_5, R.id.album_img_6,
				R.id.album_img_7, R.id.album_img_8 };
	}

	/**
	 * Caches the row's child views; type is the view type the row was built for, and
	 * hasImageViewStub and imageInflate are set only when the stub was inflated (image, video and
	 * link types), so audio and text rows fall to the else branch in getView.
	 */
	class ViewHolder {
		int 									type;
		ImageView								fav_avatar;
		TextView 								fav_name;
		TextView 								fav_title;
		TextView 								fav_text;
		ViewStub 								fav_image;
		TextView 								fav_time;
		TextView 								fav_from;
		Button 									fav_icon;
		TextView 								fav_detail;
		TextView 								fav_stata;
		RecyclingImageView 		read_status_img;
		FavListItemImageBottom 	bottom;
		RecyclingImageView		view_img;
		TextView 				view_num;
		RecyclingImageView 		play_audio_img;
		TextView 				play_audio_num;
		RecyclingImageView 		play_img;
		TextView 				play_num;
		FrameLayout				imagesLayout1;
		FrameLayout				imagesLayout2;
		FrameLayout				imagesLayout3;
		FrameLayout				imagesLayoutOne;
		FrameLayout 			videoLayout;
		LinearLayout 			linkLayout;
		
		List<TimelineItemAttachment> acctualAttachment;
		TimelineItemAttachment		 audioAttachment;
		boolean 								hasImageViewStub;
		boolean 								imageInflate;

	}
	
	/**
	 * Click handler for a video row; event_id is the entry id and image is the entry's thumbnail,
	 * both fixed when the row is bound.
	 */
	public class ViewVideoEvent implements OnClickListener {
		private String event_id;
		private String image;

		public ViewVideoEvent(String event_id,String image) {
			this.event_id = event_id;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			// The clicked layout carries its entry as a tag, set in getView just before this
			// listener is attached.
			TimelineResponseData timelineResponseData_video = (TimelineResponseData) ((FrameLayout)v).getTag();
			if(getActivity() != null 
					&& timelineResponseData_video.getActor() != null && timelineResponseData_video != null 
					&& timelineResponseData_video.getObject() != null &&  timelineResponseData_video.getObject().getUrl() != null){
				
				// Records the author and the entry's title and content with the share helper
				// before the player opens.
				UmengShareUtil.getInstance().setShareActor(
						getActivity(),
						timelineResponseData_video.getActor().getId(),
						timelineResponseData_video.getActor().getDisplayName(),
						timelineResponseData_video.getObject().getTitle(),
						timelineResponseData_video.getObject().getContent()
					);
				
				Intent intent = new Intent(v.getContext(),
						VideoPlayPlusActivity.class);
				// Only the non-family build passes the entry id as homeWorkID; both builds pass it
				// again as fileId.
				if(!PropertiesConfig.isFamily()){//检测是否为家长端
					intent.putExtra("homeWorkID",event_id);
				}
				intent.putExtra("imgUrl", timelineResponseData_video.getObject().getUrl());
				intent.putExtra("fileId", event_id);
				intent.putExtra("image", image);
				// Started for a result with request code 13, which the activity receives back in
				// onActivityResult.
				mActivity.startActivityForResult(intent,
						13);
	
			}else{
				ToastUtils.show(mActivity, "视频地址错误.");
			}

		}

	}
	
	public Activity getActivity() {
		return mActivity;
	}

	private Context context;
	private final Activity mActivity;

	private LayoutInflater inflater;
	private List<TimelineResponseData> data;

	/**
	 * View type codes must stay in the range 0 to getViewTypeCount() - 1, which TYPE_MAX_COUNT
	 * keeps by being the last code plus one.
	 */
	private static final int TYPE_IMAGE_LINE1 = 0;
	private static final int TYPE_IMAGE_LINE2 = 1;
	private static final int TYPE_IMAGE_LINE3 = 2;
	private static final int TYPE_IMAGE_ONE   = 3;
	private static final int TYPE_VIDEO 	  = 4;
	private static final int TYPE_AUDIO 	  = 5;
	private static final int TYPE_TEXT 	      = 6;
	private static final int TYPE_LINK 	      = 7;

	private static final int TYPE_MAX_COUNT   = TYPE_LINK + 1;
	private AlbumIds albumIds;
    private Application mAppContext;
	private BaseAdapter adapter;

	/**
	 * The inflater used for rows is built from context c.
	 */
	public ClassHomeWorkDetailAdatper(Context c,final Activity activity,LayoutInflater i,List<TimelineResponseData> d,
									  Application mAppContext) {
		context = c;
		mActivity = activity;
		data = d;
		inflater = LayoutInflater.from(context);

		albumIds = new AlbumIds();
		

		this.mAppContext = mAppContext;

	}

	@Override
	public int getItemViewType(int position) {
		// Chooses the row type from the media type prefix and, for images, the attachment count: 7
		// or more gives the nine-slot grid, 4 to 6 the six-slot grid, 2 or 3 the three-slot grid,
		// and 0 or 1 the single image. A null or unknown media type gives a text row.
		int retNum = TYPE_TEXT;
		TimelineResponseData tRData = data.get(position);
		String mType = tRData.getObject().getMediaType();
		if (mType == null) {
			retNum = TYPE_TEXT;
		} else if (mType.startsWith("image")) {
			List<TimelineItemAttachment> attach = tRData.getObject()
					.getAcctualAttachment();
			if (attach.size() > 6) {
				retNum = TYPE_IMAGE_LINE3;
			} else if (attach.size() > 3) {
				retNum = TYPE_IMAGE_LINE2;
			} else if (attach.size() > 1) {
				retNum = TYPE_IMAGE_LINE1;
			} else {
				retNum = TYPE_IMAGE_ONE;
			}
		} else if (mType.startsWith("video")) {
			retNum = TYPE_VIDEO;
		} else if (mType.startsWith("audio")) {
			retNum = TYPE_AUDIO;
		} else if (mType.startsWith("link")) {
			retNum = TYPE_LINK;
		} else {
			retNum = TYPE_TEXT;
		}
		return retNum;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	// 总的条数
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TimelineResponseData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entry id is a string parsed to a long, so a non-numeric id throws
		// NumberFormatException.
		return Long.valueOf(data.get(position).getId());
	}

	/**
	 * Toggles audio for the button clicked; the button's tag holds the audio URL, set in getView
	 * from the audio attachment's thumbnail URL field.
	 */
	public OnClickListener viewAudioEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Button img = (Button) v;
			String url = (String) img.getTag();
			if(url == null ){
				ToastUtils.show(mActivity, "音频地址错误.");
				return ;
			}
			// An empty URL does nothing, while a null one shows an error toast.
			if (url.length() > 0) {
				
				// Hands this adapter to the shared player before checking which file is current.
				AmrPlayer.getInstance().setAdapter(ClassHomeWorkDetailAdatper.this);
				String playingPath = AmrPlayer.getInstance().getFileName();
				// 同一音频切换播放/停止，否则开始播放新音频
				if(playingPath != null && url.equals(playingPath)) {
					if(AmrPlayer.getInstance().isPlaying()) {
						AmrPlayer.getInstance().stopPlay();
					} else {
						AmrPlayer.playAgain();
					}
				} else {
					
					// When a new clip finishes, the play icon is drawn back on the right of the
					// button and the player is stopped.
					OnCompletionListener listener = new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							final Drawable drawable = context.getResources().getDrawable(R.drawable.feed_main_player_play);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
							img.setCompoundDrawables(null, null, drawable, null);//画在右边
							AmrPlayer.getInstance().stopPlay();
						}
						
					};
					AmrPlayer.startPlay(url, listener, img);
				}

			}

		}

	};
	
	/**
	 * Opens the user page for the Actor that setupValuesforItem stored as the avatar's tag.
	 */
	public OnClickListener viewUser = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Actor actorObject = (Actor) v.getTag();
			Intent i = new Intent(mActivity, NewContainerActivity.class);
			i.putExtra("key", actorObject.getId());
			i.putExtra("type", "user");
			i.putExtra("title", actorObject.getDisplayName());
			mActivity.startActivity(i);
		}
	};

	// 设置每一个item的数据
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Positions past the end of the list give no view.
		if (position >= data.size()) {
			return null;
		}

		TimelineResponseData timelineResponseData = data.get(position);

		int type = getItemViewType(position);
		// A new row inflates the shared layout, finds every child once and inflates the stub for
		// its type; reused rows take the holder from the tag, and type matching by the list keeps
		// their stub content right.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.fav_listitem_image,
					parent, false);

			// Top padding of 10 dp separates rows.
			convertView.setPadding(0, DensityUtil.dip2px(getActivity(), 10), 0,
					0);

			viewHolder.fav_text = (TextView) convertView
					.findViewById(R.id.fav_text);
			viewHolder.fav_image = (ViewStub) convertView
					.findViewById(R.id.fav_image);
			viewHolder.fav_avatar = (ImageView) convertView
					.findViewById(R.id.fav_avatar);
			viewHolder.fav_name = (TextView) convertView
					.findViewById(R.id.fav_name);
			viewHolder.fav_title = (TextView) convertView
					.findViewById(R.id.fav_title);
			viewHolder.fav_time = (TextView) convertView
					.findViewById(R.id.fav_time);
			viewHolder.fav_icon = (Button) convertView
					.findViewById(R.id.fav_icon);
			viewHolder.fav_detail = (TextView) convertView
					.findViewById(R.id.fav_detail);
			viewHolder.fav_stata = (TextView) convertView
					.findViewById(R.id.fav_important);

			viewHolder.bottom = (FavListItemImageBottom) convertView
					.findViewById(R.id.fav_listitem_image_bottom);

			viewHolder.view_img = (RecyclingImageView) convertView
					.findViewById(R.id.moment_action_view_img);
			viewHolder.view_num = (TextView) convertView
					.findViewById(R.id.moment_action_view_txt_num);

			viewHolder.play_audio_img = (RecyclingImageView) convertView
					.findViewById(R.id.moment_action_play_img);
			viewHolder.play_audio_num = (TextView) convertView
					.findViewById(R.id.moment_action_play_txt_num);

			viewHolder.play_img = (RecyclingImageView) convertView
					.findViewById(R.id.moment_action_play_video_img);
			viewHolder.play_num = (TextView) convertView
					.findViewById(R.id.moment_action_play_video_txt_num);
			
			viewHolder.fav_from = (TextView) convertView.findViewById(R.id.fav_from);
			

			if (type == TYPE_IMAGE_LINE3) {
				viewHolder.fav_image.setLayoutResource(R.layout.sns_timeline_imagesline3);
				viewHolder.imagesLayout3 = (FrameLayout) viewHolder.fav_image
						.inflate();
				viewHolder.hasImageViewStub = true;
				viewHolder.imageInflate = true;
			} else if (type == TYPE_IMAGE_LINE2) {
				viewHolder.fav_image.setLayoutResource(R.layout.sns_timeline_imagesline2);
				viewHolder.imagesLayout2 = (FrameLayout) viewHolder.fav_image
						.inflate();
				viewHolder.hasImageViewStub = true;
				viewHolder.imageInflate = true;
			} else if (type == TYPE_IMAGE_LINE1) {
				viewHolder.fav_image.setLayoutResource(R.layout.sns_timeline_imagesline1);
				viewHolder.imagesLayout1 = (FrameLayout) viewHolder.fav_image
						.inflate();
				viewHolder.hasImageViewStub = true;
				viewHolder.imageInflate = true;
			} else if (type == TYPE_IMAGE_ONE) {
				viewHolder.fav_image.setLayoutResource(R.layout.sns_timeline_imagesline_one);
				viewHolder.imagesLayoutOne = (FrameLayout) viewHolder.fav_image
						.inflate();
				viewHolder.hasImageViewStub = true;
				viewHolder.imageInflate = true;
			} else if (type == TYPE_VIDEO) {
		        viewHolder.fav_image.setLayoutResource(R.layout.sns_media_video_item);
		        viewHolder.videoLayout = (FrameLayout)viewHolder.fav_image.inflate();
		        viewHolder.hasImageViewStub = true;
		        viewHolder.imageInflate = true;
			} else if (type == TYPE_LINK) {
		        viewHolder.fav_image.setLayoutResource(R.layout.sns_media_sub_item2);
		        viewHolder.linkLayout = (LinearLayout)viewHolder.fav_image.inflate();
		        viewHolder.hasImageViewStub = true;
		        viewHolder.imageInflate = true;
			}

			viewHolder.type = type;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The audio button and detail are hidden on every bind so a reused row does not keep them
		// from an earlier entry; they are shown again only when the entry has audio.
		viewHolder.fav_icon.setVisibility(View.GONE);
		viewHolder.fav_detail.setVisibility(View.GONE);

		if (timelineResponseData != null) {
			viewHolder.acctualAttachment = timelineResponseData.getObject()
					.getAcctualAttachment();
			viewHolder.audioAttachment = timelineResponseData.getObject()
					.getAudioAttachment();

			if (viewHolder.hasImageViewStub&& viewHolder.imageInflate) {
				// 多张图片-------------

				if (type == TYPE_IMAGE_LINE3 || type == TYPE_IMAGE_LINE2
						|| type == TYPE_IMAGE_LINE1 || type == TYPE_IMAGE_ONE) {

					viewHolder.fav_image.setVisibility(View.VISIBLE);

					// Image entries can also carry an audio clip, shown as a button with the
					// source URL text and the thumbnail URL as the play URL.
					if(timelineResponseData.getObject().getAudioAttachment() != null) {
						viewHolder.fav_detail.setText(timelineResponseData.getObject().getAudioAttachment().getSourceUrl()
								+ "\"");
						
						if(timelineResponseData.getObject().getAudioAttachment().getSourceUrl() != null){
							viewHolder.fav_icon.setText(timelineResponseData.getObject().getAudioAttachment()
									.getSourceUrl()
									+ "\"");
						}
						
						viewHolder.fav_icon.setTag(timelineResponseData.getObject().getAudioAttachment().getThumbailUrl());
						viewHolder.fav_icon.setVisibility(View.VISIBLE);
						viewHolder.fav_icon.setOnClickListener(viewAudioEvent);
					}

					switch (type) {

					
					case TYPE_IMAGE_LINE1: { // TYPE_IMAGE_LINE1
						// Fills the three slots in order, showing a slot only if that attachment
						// exists; e.g. 2 attachments show slots 0 and 1 and hide slot 2.
						for (int i = 0; i < 3; i++) {
							ImageView imageView = (ImageView) viewHolder.imagesLayout1
									.findViewById(albumIds.album_img[i]);
							if (viewHolder.acctualAttachment.size() > i) {
								// Each image tag maps key 1 to its thumbnail URL and key 2 to the
								// whole entry.
								Map<Integer, Object> tagMap = new HashMap<Integer, Object>();
								tagMap.put(1, viewHolder.acctualAttachment.get(i).getThumbailUrl());
								tagMap.put(2, timelineResponseData);
								imageView.setTag(tagMap);
								
								imageView.setVisibility(View.VISIBLE);
								// Written on every pass, so after the loop the entry's selected
								// index is the last shown slot, e.g. 1 for two images.
								timelineResponseData.getObject().setSelectAttachmentIndex(i);
								ImageLoaderUtil.load(context, viewHolder.acctualAttachment.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);
								// The listener gets the slot index first and the list position
								// second.
								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
						break;
					}
					case TYPE_IMAGE_LINE2: { // TYPE_IMAGE_LINE2
						for (int i = 0; i < 6; i++) {
							ImageView imageView = (ImageView) viewHolder.imagesLayout2
									.findViewById(albumIds.album_img[i]);
							if (viewHolder.acctualAttachment.size() > i) {
								Map<Integer,Object> tagMap = new HashMap<Integer,Object>();
								tagMap.put(1, viewHolder.acctualAttachment.get(i).getThumbailUrl());
								tagMap.put(2, timelineResponseData);
								imageView.setTag(tagMap);
								
								timelineResponseData.getObject().setSelectAttachmentIndex(i);
								imageView.setVisibility(View.VISIBLE);
								ImageLoaderUtil.load(context, viewHolder.acctualAttachment.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);

								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
						break;
					}
					case TYPE_IMAGE_LINE3: { // TYPE_IMAGE_LINE3
						// Up to nine slots; attachments past the ninth are never shown.
						for (int i = 0; i < 9; i++) {

							ImageView imageView = (ImageView) viewHolder.imagesLayout3
									.findViewById(albumIds.album_img[i]);
							if (viewHolder.acctualAttachment.size() > i) {
								imageView.setVisibility(View.VISIBLE);
								
								Map<Integer,Object> tagMap = new HashMap<Integer,Object>();
								tagMap.put(1, viewHolder.acctualAttachment.get(i).getThumbailUrl());
								tagMap.put(2, timelineResponseData);
								imageView.setTag(tagMap);
								
								timelineResponseData.getObject().setSelectAttachmentIndex(i);
								ImageLoaderUtil.load(context, viewHolder.acctualAttachment.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);

								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));
							} else {
								imageView.setVisibility(View.GONE);
							}
						}

						break;
					}
					case TYPE_IMAGE_ONE: { // TYPE_IMAGE_ONE
						viewHolder.fav_image.setVisibility(View.VISIBLE);

						ImageView imageView = (ImageView) viewHolder.imagesLayoutOne
								.findViewById(albumIds.album_img[0]);
						// With no attachment the single slot is hidden.
						if (viewHolder.acctualAttachment.size() > 0) {
						imageView.setVisibility(View.VISIBLE);
						ImageLoaderUtil.load(context, viewHolder.acctualAttachment.get(0).getThumbailUrl(),
								R.drawable.image_default, imageView);
						
						Map<Integer,Object> tagMap = new HashMap<Integer,Object>();
						tagMap.put(1, viewHolder.acctualAttachment.get(0).getThumbailUrl());
						tagMap.put(2, timelineResponseData);
						imageView.setTag(tagMap);
						
						timelineResponseData.getObject().setSelectAttachmentIndex(0);

						imageView.setOnClickListener(new TimeLineOnClickListener(0, position));
						} else {
							imageView.setVisibility(View.GONE);
						}
						break;
					}
					}

				}
				
				if(type == TYPE_VIDEO && timelineResponseData.getObject() != null) {

					// Thumbnail and click handling are set only when the entry has at least one
					// attachment, whose thumbnail stands for the video.
					if(viewHolder.acctualAttachment.size() > 0) {
						viewHolder.fav_image.setVisibility(View.VISIBLE);
						
						ImageView videoView = (ImageView)viewHolder.videoLayout.findViewById(R.id.image_video);
						ImageLoaderUtil.load(context, viewHolder.acctualAttachment.get(0).getThumbailUrl(),
								R.drawable.image_default, videoView);
	
						
						viewHolder.videoLayout.setTag(timelineResponseData);
						viewHolder.videoLayout.setOnClickListener(new ViewVideoEvent(timelineResponseData.getId(),timelineResponseData.getObject().getThumbnail()));
					}
				}
				
				// A link row shows the title, or empty text if it is null, and the URL beside it.
				if(type == TYPE_LINK && timelineResponseData.getObject() != null) {
					viewHolder.fav_image.setVisibility(View.VISIBLE);
					
					TextView title = (TextView)viewHolder.linkLayout.findViewById(R.id.titletext);
					TextView righttext = (TextView)viewHolder.linkLayout.findViewById(R.id.righttext);
					title.setText(timelineResponseData.getObject().getTitle()!=null?timelineResponseData.getObject().getTitle():"");
					righttext.setText(timelineResponseData.getObject().getUrl());
				}

				// 显示语音

			} else {
				// Audio rows have no stub content; the play button gets the attachment's thumbnail
				// URL as its play URL and its source URL followed by a quote mark as its label.
				if(type == TYPE_AUDIO && timelineResponseData.getObject() != null ) {
					if(viewHolder.audioAttachment != null) {
						
						if(viewHolder.audioAttachment.getSourceUrl() != null){
							viewHolder.fav_detail.setText(viewHolder.audioAttachment.getSourceUrl() + "\"");
							if(viewHolder.audioAttachment.getSourceUrl() != null){
								viewHolder.fav_icon.setText(viewHolder.audioAttachment.getSourceUrl() + "\"");
							}
						}
						
						viewHolder.fav_icon.setTag(viewHolder.audioAttachment.getThumbailUrl());
						viewHolder.fav_icon.setVisibility(View.VISIBLE);
						viewHolder.fav_icon.setOnClickListener(viewAudioEvent);
					}
				}
			}

			// Fills the author, title, time, source and body text shared by all row types.
			setupValuesforItem(
					timelineResponseData.getObject().getMediaType(),
					viewHolder, timelineResponseData, position);


			viewHolder.fav_stata.setVisibility(View.INVISIBLE);
			// Status "0" shows in progress, "1" shows ended, and any other value, null included,
			// shows not started; the badge itself is set invisible just before.
			if ("0".equals(timelineResponseData.getStatus())) {
				viewHolder.fav_stata.setText("正在进行");
				viewHolder.fav_stata
						.setBackgroundResource(R.drawable.fav_homework_status);
			} else if("1".equals(timelineResponseData.getStatus())){
				viewHolder.fav_stata.setText("已结束");
				viewHolder.fav_stata
						.setBackgroundResource(R.drawable.fav_notice_important);
			}else{//超出范围默认未开始
				viewHolder.fav_stata.setText("未开始");
				viewHolder.fav_stata
						.setBackgroundResource(R.drawable.fav_notice_important);
			}
			// Padding is set after the background, because assigning a background drawable can
			// replace a view's padding.
			viewHolder.fav_stata.setPadding(
					DensityUtil.dip2px(context, 10),
					DensityUtil.dip2px(context, 1),
					DensityUtil.dip2px(context, 10),
					DensityUtil.dip2px(context, 1));

			// The bottom bar is first given the entry and activity, then its comments.
			viewHolder.bottom.initData(timelineResponseData, mActivity);
			viewHolder.bottom.setupComments(timelineResponseData);
		}

		return convertView;

	}

	/**
	 * Opens the photo viewer at the tapped image; the constructor takes the image index first and
	 * the list position second.
	 */
	public class TimeLineOnClickListener implements OnClickListener {

		private int timelineIndex;
		private int position;

		public TimeLineOnClickListener(int _position, int _timeData) {
			position = _position;
			timelineIndex = _timeData;

		}

		@Override
		public void onClick(View v) {
			// Looks up the entry by list position at click time, so it reads the current list
			// contents.
			TimelineResponseData timelineResponseData = data.get(timelineIndex);
			if (getActivity() != null && timelineResponseData.getActor() != null) {
				UmengShareUtil.getInstance().setShareActor(getActivity(), timelineResponseData.getActor().getId(), timelineResponseData.getActor().getDisplayName(),timelineResponseData.getObject().getTitle(),timelineResponseData.getObject().getContent());
			
				// The non-family build uses the homework viewer entry point and passes the entry
				// id twice; the family build passes it once.
				if (!PropertiesConfig.isFamily()) {
					
					ViewPagerActivity.createAndStartActivityWithPhotosHomeWork(
							mActivity, PhotoData
									.timelineResponseDataToMe(timelineResponseData),
								position,true,timelineResponseData.getId(),timelineResponseData.getId());
				} else {
					ViewPagerActivity.createAndStartActivityWithPhotos(
							mActivity, PhotoData
									.timelineResponseDataToMe(timelineResponseData),
								position,true,timelineResponseData.getId());
				}
			}
		}

	}

	/**
	 * 为对应item设置成值
	 * 
	 * @param type
	 * @param holder
	 * @param timelineResponseData
	 * @param position
	 */
	private void setupValuesforItem(String type, ViewHolder holder,
			TimelineResponseData timelineResponseData, int position) {

		// The avatar image loads only for a non-empty picture URL, but its tag and click handler
		// are always set, with the Actor as tag.
		if(holder.fav_avatar != null){

			if(timelineResponseData.getActor() != null){
				if(timelineResponseData.getActor().getPic() != null && timelineResponseData.getActor().getPic().length() > 0){
					
					ImageLoaderUtil.load(context, timelineResponseData.getActor().getPic(), R.drawable.touxiang_moren, holder.fav_avatar);
					
				}
			}
			holder.fav_avatar.setTag(timelineResponseData.getActor());
			holder.fav_avatar.setOnClickListener(viewUser);
			
			holder.fav_name.setText(timelineResponseData.getActor() != null ? timelineResponseData.getActor()
					.getDisplayName() : "");

		}


		holder.fav_title.setText(timelineResponseData.getObject().getTitle()!=null?timelineResponseData.getObject().getTitle():"");
		// Published time is a numeric string parsed to a long and shown as relative time; a
		// non-numeric value throws NumberFormatException.
		String timevalue = TimeUtils.getRelativeTime(
				Long.valueOf(timelineResponseData.getPublished())).toString();
		
		holder.fav_time.setText("发布于: "+timevalue);
		
		// The source line is set only when a source exists.
		if(timelineResponseData.getSource() != null){
			holder.fav_from.setText("来自: " + (timelineResponseData.getSource()));
		}

		String _txt = "";
		// Text, image, audio, video and link types all show the object's content; another
		// non-empty type such as "file" leaves the body empty.
		if (type == null || type.startsWith("text") || type.length() == 0) {
			_txt = timelineResponseData.getObject().getContent();
		} else if (type.startsWith("image")) {
			_txt =  timelineResponseData.getObject().getContent();
		} else if (type.startsWith("audio")) {
			_txt =  timelineResponseData.getObject().getContent();
		} else if (type.startsWith("video")) {
			_txt =  timelineResponseData.getObject().getContent();

		} else if (type.startsWith("link")) {
			_txt =  timelineResponseData.getObject().getContent();
		}

		// A null content becomes empty text.
		if(_txt == null ){
			_txt = "";
		}
		
		if(holder.fav_text != null){
			holder.fav_text.setText(_txt);
		}
	}

}
