/*
 * Feeds a ListView with timeline posts: getItemViewType sorts each post into one of eight layouts
 * by media type and attachment count, and getView inflates a shared row layout, fills its ViewStub
 * once with the layout for that type, and keeps the child views in a TimelineViewHolder stored as
 * the row's tag. Each bind fills image grids, a video cover, link text or an audio button, then
 * bindCommonViews fills author, time, source and body text, and the bottom bar gets the feed
 * parameters last set through setParams. Click listeners created during binding open the photo
 * pager, the video player or the user page, or play audio through the shared AmrPlayer.
 */
package com.bralanor.ui.adapters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.mobile.util.TimeUtils;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.view.FavListItemImageBottom;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Actor;
import com.cylavo.dto.v2.TimelineItemAttachment;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRefreshTimelineAdapter extends BaseAdapter {

	/**
	 * Maps a slot index to the nine ImageView ids shared by the grid layouts; the three grid types
	 * use slots 0 to 2, 0 to 5 and 0 to 8, and the single-image layout uses slot 0.
	 */
	class AlbumIdsHolder {
		public int[] ids = { R.id.album_img_0, R.id.album_img_1, R.id.album_img_2, R.id.album_img_3, R.id.album_img_4,
				R.id.album_img_5, R.id.album_img_6, R.id.album_img_7, R.id.album_img_8 };
	}

	/**
	 * Cached child views for one row; a holder is built once per inflated row and reused whenever
	 * ListView hands that row back as convertView.
	 */
	class TimelineViewHolder {
		ImageView avatar;
		TextView nameText;

		FrameLayout singleImageLayout;
		FrameLayout imagesLine1Layout;
		FrameLayout imagesLine2Layout;
		FrameLayout imagesLine3Layout;
		LinearLayout linkLayout;
		FrameLayout videoLayout;

		/**
		 * ready and inflated are set together, and only when the stub was inflated for an image,
		 * video or link type; audio and text rows leave both false.
		 */
		ViewStub imageStub;
		boolean ready;
		boolean inflated;

		TextView timeText;
		TextView contentText;

		TextView titleText;
		TextView statusText;

		Button audioButton;
		TextView audioDurationText;

		RecyclingImageView thumbnail;

		List<TimelineItemAttachment> attachments;
		TimelineItemAttachment audioAttachment;

		int viewType;

		FavListItemImageBottom bottomBar;
		TextView sourceText;

	}

	/**
	 * Must equal the number of TYPE_ constants (0 to 7) so ListView keeps a separate recycle pool
	 * per type and getView is only given rows inflated for the same type.
	 */
	private static final int TYPE_COUNT = 8;
	private static final int TYPE_IMAGES_LINE1 = 0;
	private static final int TYPE_IMAGES_LINE2 = 1;
	private static final int TYPE_IMAGES_LINE3 = 2;
	private static final int TYPE_IMAGE_SINGLE = 3;
	private static final int TYPE_VIDEO = 4;
	private static final int TYPE_AUDIO = 5;
	private static final int TYPE_TEXT = 6;
	private static final int TYPE_LINK = 7;
	private final AvatarLoader avatarLoader;
	private final HttpImageGetter imageGetter;
	private final ThumbnailLoader thumbnailLoader;

	private List<TimelineResponseData> timelines;

	private LayoutInflater inflater;

	private Application application;

	private AlbumIdsHolder albumIds;

	/**
	 * Stores the feed context that getView later passes to every row's bottom bar; this
	 * four-argument form leaves enabled false.
	 */
	public void setParams(String feedType, String feedKey, String feedExtra,
			String feedSubject) {
		setParams(feedType, feedKey, feedExtra, feedSubject, false);
	}

	public void setParams(String feedType, String feedKey, String feedExtra,
			String feedSubject, boolean enabled) {
		this.feedType = feedType;
		this.feedKey = feedKey;
		this.feedExtra = feedExtra;
		this.feedSubject = feedSubject;
		this.enabled = enabled;
	}

	private String feedType;
	private String feedKey;
	private String feedExtra;
	private String feedSubject;
	private boolean enabled;

	/**
	 * Refers to this adapter so the anonymous audio listener can hand it to AmrPlayer.
	 */
	private BaseAdapter adapter;

	private final Activity activity;

	public Activity getActivity() {
		return activity;
	}

	private Context context;

	/**
	 * The inflater argument is not stored; one is obtained from context instead. The timelines
	 * list is held by reference, so changes to it appear after notifyDataSetChanged.
	 */
	public NewRefreshTimelineAdapter(Context context, Activity activity,
			LayoutInflater inflater,
			List<TimelineResponseData> timelines, AvatarLoader avatarLoader,
			HttpImageGetter imageGetter, ThumbnailLoader thumbnailLoader,
			Application application) {

		this.context = context;
		this.activity = activity;
		this.avatarLoader = avatarLoader;
		this.imageGetter = imageGetter;
		this.thumbnailLoader = thumbnailLoader;
		this.timelines = timelines;
		this.inflater = LayoutInflater.from(context);
		this.albumIds = new AlbumIdsHolder();
		this.application = application;
		this.adapter = this;
	}

	/**
	 * Chooses the layout from the media type prefix; a missing object or media type gives
	 * TYPE_TEXT. Image posts are split by attachment count: 7 or more give three grid lines, 4 to
	 * 6 give two, 2 or 3 give one, and 0 or 1 give the single-image layout, so 5 attachments map
	 * to TYPE_IMAGES_LINE2.
	 */
	@Override
	public int getItemViewType(int position) {

		TimelineResponseData timeline = timelines.get(position);

		int itemType = TYPE_TEXT;
		if (timeline.getObject() == null) {
			return itemType;
		}

		String mediaType = timeline.getObject().getMediaType();

		if (mediaType == null) {
			return itemType;
		}

		if (mediaType.startsWith("image")) {
			List<TimelineItemAttachment> attachments = timeline.getObject()
					.getAcctualAttachment();

			if (attachments.size() > 6) {
				return TYPE_IMAGES_LINE3;

			} else if (attachments.size() > 3) {
				return TYPE_IMAGES_LINE2;

			} else if (attachments.size() > 1) {
				return TYPE_IMAGES_LINE1;

			} else {
				return TYPE_IMAGE_SINGLE;
			}
		} else if (mediaType.startsWith("video")) {
			return TYPE_VIDEO;

		} else if (mediaType.startsWith("audio")) {
			return TYPE_AUDIO;

		} else if (mediaType.startsWith("link")) {
			return TYPE_LINK;

		} else {
			return TYPE_TEXT;
		}

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return timelines.size();
	}

	@Override
	public TimelineResponseData getItem(int position) {
		return timelines.get(position);
	}

	/**
	 * Linear scan comparing the string form of each id; returns the first match or null, and id
	 * must not be null.
	 */
	public TimelineResponseData getItemById(String id) {
		for (TimelineResponseData t : timelines) {
			if (id.equals(String.valueOf(t.getId()))) {
				return t;
			}
		}

		return null;
	}

	/**
	 * The id goes through Long.valueOf, so it must be a decimal number or NumberFormatException is
	 * thrown.
	 */
	@Override
	public long getItemId(int position) {
		return Long.valueOf(timelines.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the end of the list returns null instead of indexing out of range.
		if (position >= timelines.size()) {
			return null;
		}

		final TimelineResponseData timeline = timelines.get(position);

		int viewType = getItemViewType(position);
		TimelineViewHolder holder = null;
		// New row: the fixed child views are looked up, then the media layout is loaded into the
		// stub once; a ViewStub can be inflated only once, so the holder's media layout never
		// changes afterwards and relies on type-separated recycling.
		if (convertView == null) {
			holder = new TimelineViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.fav_listitem_image, parent, false);
			holder.contentText = (TextView) convertView.findViewById(R.id.fav_text);
			holder.imageStub = (ViewStub) convertView.findViewById(R.id.fav_image);
			holder.avatar = (ImageView) convertView.findViewById(R.id.fav_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.fav_name);
			holder.titleText = (TextView) convertView.findViewById(R.id.fav_title);
			holder.statusText = (TextView) convertView.findViewById(R.id.fav_important);
			holder.timeText = (TextView) convertView.findViewById(R.id.fav_time);
			holder.audioButton = (Button) convertView.findViewById(R.id.fav_icon);
			holder.audioDurationText = (TextView) convertView.findViewById(R.id.fav_detail);
			holder.bottomBar = (FavListItemImageBottom) convertView.findViewById(R.id.fav_listitem_image_bottom);
			holder.sourceText = (TextView) convertView.findViewById(R.id.fav_from);

			if (viewType == TYPE_IMAGES_LINE3) {
				holder.imageStub.setLayoutResource(R.layout.sns_timeline_imagesline3);
				holder.imagesLine3Layout = (FrameLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			} else if (viewType == TYPE_IMAGES_LINE2) {
				holder.imageStub.setLayoutResource(R.layout.sns_timeline_imagesline2);
				holder.imagesLine2Layout = (FrameLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			} else if (viewType == TYPE_IMAGES_LINE1) {
				holder.imageStub.setLayoutResource(R.layout.sns_timeline_imagesline1);
				holder.imagesLine1Layout = (FrameLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			} else if (viewType == TYPE_IMAGE_SINGLE) {
				holder.imageStub.setLayoutResource(R.layout.sns_timeline_imagesline_one);
				holder.singleImageLayout = (FrameLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			} else if (viewType == TYPE_VIDEO) {
				holder.imageStub.setLayoutResource(R.layout.sns_media_video_item);
				holder.videoLayout = (FrameLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			} else if (viewType == TYPE_LINK) {
				holder.imageStub.setLayoutResource(R.layout.sns_media_sub_item2);
				holder.linkLayout = (LinearLayout) holder.imageStub.inflate();
				holder.ready = true;
				holder.inflated = true;
			}

			holder.viewType = viewType;
			convertView.setTag(holder);

		} else {
			holder = (TimelineViewHolder) convertView.getTag();
		}

		// Audio controls are hidden on every bind so a recycled row does not keep them from its
		// previous post; the image and audio branches below turn them back on.
		holder.audioButton.setVisibility(View.GONE);
		holder.audioDurationText.setVisibility(View.GONE);

		// Without an object the method returns before any content, status or bottom-bar binding.
		if (timeline == null || timeline.getObject() == null) {
			return convertView;
		}

		List<TimelineItemAttachment> attachments = timeline.getObject()
				.getAcctualAttachment();

		TimelineItemAttachment audioAttachment = timeline.getObject()
				.getAudioAttachment();

		// Only rows whose stub was inflated take this path; audio and plain text rows go to the
		// audio branch.
		if (holder.ready && holder.inflated) {
			if (viewType == TYPE_IMAGES_LINE3 || viewType == TYPE_IMAGES_LINE2 || viewType == TYPE_IMAGES_LINE1
					|| viewType == TYPE_IMAGE_SINGLE) {

				ImageView imageView = null;

				holder.imageStub.setVisibility(View.VISIBLE);

				// Image posts can also carry a voice clip, shown with the same button as audio
				// rows; the clip's thumbnail URL is stored as the button tag and read back by
				// viewAudioEvent as the file to play.
				if (timeline.getObject().getAudioAttachment() != null) {
					holder.audioDurationText.setText(timeline.getObject().getAudioAttachment().getSourceUrl() + "\"");
					if(timeline.getObject().getAudioAttachment().getSourceUrl() != null) {
						holder.audioButton.setText(timeline.getObject().getAudioAttachment().getSourceUrl() + "\"");
					}

					holder.audioButton.setTag(timeline.getObject()
							.getAudioAttachment().getThumbailUrl());
					holder.audioButton.setVisibility(View.VISIBLE);
					holder.audioButton.setOnClickListener(viewAudioEvent);
				}

				switch (viewType) {
					case TYPE_IMAGES_LINE1:
						// Fills up to three slots; two attachments show slots 0 and 1 and hide
						// slot 2. Each image's tag map holds the thumbnail URL under key 1 and the
						// post under key 2.
						for (int i = 0; i < 3; i++) {
							imageView = (ImageView) holder.imagesLine1Layout.findViewById(albumIds.ids[i]);

							if (attachments.size() > i) {

								Map<Integer, Object> map = new HashMap<Integer, Object>();
								map.put(1, attachments.get(i).getThumbailUrl());
								map.put(2, timeline);
								imageView.setTag(map);

								imageView.setVisibility(View.VISIBLE);

								// Called for every shown image, so after the loop the selected
								// index is the last one bound.
								timeline.getObject().setSelectAttachmentIndex(i);

								// The placeholder is set first so a recycled ImageView shows the
								// loading icon instead of the previous post's picture until the
								// load finishes.
								imageView.setImageResource(R.drawable.image_loading_icon);

								ImageLoaderUtil.load(context, attachments
										.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);

								// The listener keeps the slot index and list position, not the
								// post, and looks the post up again when tapped.
								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));

							} else {
								imageView.setVisibility(View.GONE);
							}

						}

						break;

					case TYPE_IMAGES_LINE2:
						// Same steps as the one-line case over six slots; a post with 4
						// attachments hides slots 4 and 5.
						for (int i = 0; i < 6; i++) {
							imageView = (ImageView) holder.imagesLine2Layout
									.findViewById(albumIds.ids[i]);

							if (attachments.size() > i) {

								Map<Integer, Object> map = new HashMap<Integer, Object>();
								map.put(1, attachments.get(i).getThumbailUrl());
								map.put(2, timeline);
								imageView.setTag(map);

								timeline.getObject().setSelectAttachmentIndex(i);
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.image_loading_icon);

								ImageLoaderUtil.load(context, attachments
										.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);

								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));

							} else {
								imageView.setVisibility(View.GONE);
							}
						}
						break;

					case TYPE_IMAGES_LINE3:
						// Nine slots; attachments beyond the ninth are not shown.
						for (int i = 0; i < 9; i++) {
							imageView = (ImageView) holder.imagesLine3Layout
									.findViewById(albumIds.ids[i]);

							if (attachments.size() > i) {
								imageView.setVisibility(View.VISIBLE);

								Map<Integer, Object> map = new HashMap<Integer, Object>();
								map.put(1, attachments.get(i).getThumbailUrl());
								map.put(2, timeline);
								imageView.setTag(map);

								timeline.getObject().setSelectAttachmentIndex(i);
								imageView.setImageResource(R.drawable.image_loading_icon);
								ImageLoaderUtil.load(context, attachments
										.get(i).getThumbailUrl(),
										R.drawable.image_default, imageView);
								imageView.setOnClickListener(new TimeLineOnClickListener(i, position));

							} else {
								imageView.setVisibility(View.GONE);
							}
						}
						break;

					case TYPE_IMAGE_SINGLE:

						holder.imageStub.setVisibility(View.VISIBLE);
						imageView = (ImageView) holder.singleImageLayout
								.findViewById(albumIds.ids[0]);

						// A single-image post can have zero attachments, in which case the image
						// is hidden.
						if (attachments.size() == 0) {
							imageView.setVisibility(View.GONE);
							break;
						}
						imageView.setVisibility(View.VISIBLE);

						imageView.setImageResource(R.drawable.image_loading_icon);
						ImageLoaderUtil.load(context, attachments.get(0)
								.getThumbailUrl(), R.drawable.image_default,
								imageView);

						Map<Integer, Object> map = new HashMap<Integer, Object>();
						map.put(1, attachments.get(0).getThumbailUrl());
						map.put(2, timeline);
						imageView.setTag(map);
						timeline.getObject().setSelectAttachmentIndex(0);

						imageView.setOnClickListener(new TimeLineOnClickListener(0, position));

					default:
						break;
				}

			}

			// The video cover comes from the first attachment's thumbnail; the post is stored on
			// the layout for ViewVideoEvent to read, and the post id and object thumbnail are
			// captured in the listener.
			if (viewType == TYPE_VIDEO) {

				if (timeline.getObject() != null && attachments.size() > 0) {

					holder.imageStub.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) holder.videoLayout
							.findViewById(R.id.image_video);

					imageView.setImageResource(R.drawable.image_loading_icon);
					ImageLoaderUtil.load(context, attachments.get(0)
							.getThumbailUrl(), R.drawable.image_default,
							imageView);

					// play video
					holder.videoLayout.setTag(timeline);
					holder.videoLayout.setOnClickListener(new ViewVideoEvent(
							timeline.getId(), timeline.getObject().getThumbnail()));

				}
			}

			// Link rows show the title, or an empty string when it is null, and the URL.
			if (viewType == TYPE_LINK) {
				if (timeline.getObject() != null) {
					holder.imageStub.setVisibility(View.VISIBLE);

					TextView titleTxt = (TextView) holder.linkLayout.findViewById(R.id.titletext);
					TextView rightTxt = (TextView) holder.linkLayout.findViewById(R.id.righttext);
					titleTxt.setText(timeline.getObject().getTitle() != null ? timeline.getObject().getTitle() : "");
					rightTxt.setText(timeline.getObject().getUrl());
				}
			}

		} else if (viewType == TYPE_AUDIO) {
			// Audio rows have no stub content; the button and duration text show the attachment's
			// source URL followed by a quote mark, and the button tag carries the thumbnail URL as
			// the file to play.
			if (timeline.getObject() != null && audioAttachment != null) {
				if(audioAttachment.getSourceUrl() != null) {
					holder.audioDurationText.setText(audioAttachment.getSourceUrl() + "\"");
					if(audioAttachment.getSourceUrl() != null) {
						holder.audioButton.setText(audioAttachment.getSourceUrl() + "\"");
					}
				}
				holder.audioButton.setTag(audioAttachment.getThumbailUrl());
				holder.audioButton.setVisibility(View.VISIBLE);

				holder.audioButton.setOnClickListener(viewAudioEvent);
			}

		}

		if (timeline != null) {

			// In the post feed the label marks posts awaiting review and is hidden when status is
			// "1" or PropertiesConfig.isFamily() is true; elsewhere it marks important notices and
			// shows only when priority is "1". INVISIBLE keeps the label's space, so the row
			// layout does not shift.
			if ("post".equals(feedType)) {

				boolean shouldHideStatusIcon = timeline.getStatus().equals("1") || PropertiesConfig.isFamily();
				holder.statusText.setVisibility(shouldHideStatusIcon ? View.INVISIBLE : View.VISIBLE);
				holder.statusText.setText("待审核");

			} else {
				holder.statusText.setVisibility("1".equals(timeline.getObject().getPriority()) ? View.VISIBLE : View.INVISIBLE);
				holder.statusText.setText("重要通知");
			}

			// Runs for every row with an object; the bottom bar then gets comments, feed
			// parameters and initData, in that order.
			bindCommonViews(timeline.getObject().getMediaType(),
					holder, timeline, position);

			holder.bottomBar.setupComments(timeline);
			holder.bottomBar.setParams(feedType, feedKey, feedExtra, feedSubject, enabled);
			holder.bottomBar.initData(timeline, activity);
		}

		return convertView;
	}


	/**
	 * Toggles playback for the tapped button's file: if AmrPlayer already holds the same file name
	 * it stops when playing and resumes through playAgain otherwise; any other file starts fresh
	 * with this button, and on completion the button's right drawable is reset to the play icon
	 * before the player stops. A null tag shows an error toast; an empty tag is ignored.
	 */
	public View.OnClickListener viewAudioEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			final Button button = (Button) view;

			String fileName = (String) button.getTag();

			if (fileName == null) {
				ToastUtils.show(activity, "音频地址错误.");
				return;
			}

			if (fileName != null && fileName.length() > 0) {

				AmrPlayer.getInstance().setAdapter(adapter);
				String playingFileName = AmrPlayer.getInstance().getFileName();

				if (playingFileName != null && (playingFileName == null || fileName.equals(playingFileName))) {

					if (playingFileName != null && fileName.equals(playingFileName)) {
						if (AmrPlayer.getInstance().isPlaying()) {
							AmrPlayer.getInstance().stopPlay();
						} else {
							AmrPlayer.playAgain();
						}
					}
				} else {

					AmrPlayer.startPlay(fileName, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Drawable mDrawable = context.getResources().getDrawable(R.drawable.feed_main_player_play);
							mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
							button.setCompoundDrawables(null, null, mDrawable, null);

							AmrPlayer.getInstance().stopPlay();
						}
					}, button);
				}
			}

		}
	};

	/**
	 * Opens the author page for the Actor stored as the avatar's tag by bindCommonViews, passing
	 * the actor id, the type "user" and the display name as title; a missing actor makes the tap
	 * do nothing.
	 */
	public View.OnClickListener viewUser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Actor actor = (Actor) v.getTag();
			if (actor == null) {
				return;
			}
			Intent intent = new Intent(activity, NewContainerActivity.class);
			intent.putExtra("key", actor.getId());
			intent.putExtra("type", "user");
			intent.putExtra("title", actor.getDisplayName());
			activity.startActivity(intent);

		}
	};

	/**
	 * Fills author, title, time, source and body text. The avatar is reloaded only for a non-empty
	 * picture URL, with the default avatar as both placeholder and fallback image.
	 */
	private void bindCommonViews(final String mediaType, final TimelineViewHolder holder,
			final TimelineResponseData timeline, int position) {

		if (holder.avatar != null) {
			if (timeline.getActor() != null
					&& timeline.getActor().getPic() != null
					&& timeline.getActor().getPic().length() > 0) {
				holder.avatar.setImageResource(R.drawable.touxiang_moren);
				ImageLoaderUtil.load(context, timeline.getActor().getPic(),
						R.drawable.touxiang_moren, holder.avatar);

			}

			holder.avatar.setTag(timeline.getActor());
			holder.avatar.setOnClickListener(viewUser);
			holder.nameText.setText(timeline.getActor() == null || timeline.getActor().getDisplayName() == null ? ""
					: timeline.getActor().getDisplayName());

		}

		holder.titleText
				.setText(timeline.getObject().getTitle() != null ? timeline
						.getObject().getTitle() : "");

		// The published value goes through Long.valueOf and TimeUtils turns it into relative time
		// text.
		String publishTime = TimeUtils.getRelativeTime(Long.valueOf(timeline.getPublished()))
				.toString();

		holder.timeText.setText("发布于: " + publishTime);

		if (timeline.getSource() != null) {
			holder.sourceText.setText("来自: "+ timeline.getSource());
		}

		String content = "";

		// Every known media type takes the object's content; a type matching none of the prefixes,
		// such as "file", leaves the body empty, and null content also becomes empty.
		if (mediaType == null || mediaType.startsWith("text") || mediaType.length() == 0) {
			content = timeline.getObject().getContent();

		} else if (mediaType.startsWith("image")) {
			content = timeline.getObject().getContent();

		} else if (mediaType.startsWith("audio")) {
			content = timeline.getObject().getContent();

		} else if (mediaType.startsWith("video")) {
			content = timeline.getObject().getContent();

		} else if (mediaType.startsWith("link")) {
			content = timeline.getObject().getContent();
		}

		if (content == null) {
			content = "";
		}

		if (holder.contentText != null) {
			holder.contentText.setText(content);
		}
	}

	/**
	 * Opens the video player for the post tagged on the clicked layout. The actor is registered
	 * for sharing first, then VideoPlayPlusActivity starts for a result with request code 13,
	 * receiving the object URL as imgUrl plus the id and thumbnail captured at bind time. Without
	 * an activity, actor, object or URL, a toast reports a bad video address.
	 */
	public class ViewVideoEvent implements View.OnClickListener {

		private String fileId;
		private String image;

		public ViewVideoEvent(String fileId, String image) {
			this.fileId = fileId;
			this.image = image;
		}

		@Override
		public void onClick(View v) {

			FrameLayout videoLayout = (FrameLayout) v;
			TimelineResponseData timeline = (TimelineResponseData) videoLayout.getTag();

			if (NewRefreshTimelineAdapter.this.getActivity() != null && timeline.getActor() != null
					&& timeline != null && timeline.getObject() != null && timeline.getObject().getUrl() != null) {

				UmengShareUtil.getInstance().setShareActor(getActivity(),

						timeline.getActor().getId(),
						timeline.getActor().getDisplayName(),
						timeline.getObject().getTitle(),
						timeline.getObject().getContent());

				Intent intent = new Intent(v.getContext(),
						VideoPlayPlusActivity.class);
				intent.putExtra("imgUrl", timeline.getObject().getUrl());
				intent.putExtra("fileId", fileId);
				intent.putExtra("image", image);
				activity.startActivityForResult(intent, 13);

			} else {
				ToastUtils.show(activity, "视频地址错误.");
			}

		}

	}

	/**
	 * Opens the photo pager at the tapped image. The post is read from timelines by the position
	 * captured at bind time, so it reflects the list as it is when tapped; a missing activity or
	 * actor makes the tap do nothing.
	 */
	public class TimeLineOnClickListener implements View.OnClickListener {

		private int index = 0;
		private int position;

		public TimeLineOnClickListener(int index, int position) {
			this.index = index;
			this.position = position;
		}

		@Override
		public void onClick(View view) {

			final TimelineResponseData timelineResponseData = timelines.get(position);

			if (NewRefreshTimelineAdapter.this.getActivity() != null && timelineResponseData.getActor() != null) {

				UmengShareUtil.getInstance().setShareActor(getActivity(),

						timelineResponseData.getActor().getId(),
						timelineResponseData.getActor().getDisplayName(),
						timelineResponseData.getObject().getTitle(),
						timelineResponseData.getObject().getContent());

				ViewPagerActivity.createAndStartActivityWithPhotos(
						activity,
						PhotoData.timelineResponseDataToMe(timelineResponseData),
						index, true, timelineResponseData.getId());

			}

		}
	}
}
