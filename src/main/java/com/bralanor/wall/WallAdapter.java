/*
 * Binds a list of timeline entries to list rows, each showing a media thumbnail, an optional audio
 * button, the author's avatar and name, a target name and a like counter. getView reuses rows
 * through ViewHolder, sorts each entry's attachments by media type, and attaches click handlers
 * that open a video player, open a photo pager, toggle the shared AmrPlayer, or start a LikeTask.
 * LikeTask posts the like off the UI thread, then updates the row's views and marks the entry
 * itself as liked with its new count. The next bind of that entry therefore shows it as liked and
 * gives it no like handler.
 */
package com.bralanor.wall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.PhotoData;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.amr.AmrPlayer;
import com.bralanor.childcare.UmengShareUtil;
import com.bralanor.home.R;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.mobile.util.CommonHelper;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.MomentDetail;
import com.cylavo.dto.v2.MomentObjectAttachment;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.HashMap;
import java.util.List;

public class WallAdapter extends BaseAdapter{

	/**
	 * The caller's list is stored by reference, so changes the caller makes to it are what
	 * getCount, getView and the click handlers read.
	 */
	private List<TimelineResponseData> timelines;
	private Activity activity;
	public WallAdapter(Activity activity,List<TimelineResponseData> timelines) {
		this.activity = activity;
		this.timelines = timelines;
	}

	public class ViewHolder{
		private ImageView itemImage;
		private ImageView videoPlayIcon;
		private ImageView kidImage;
		private ImageView likesImage;
		private LinearLayout likesLayout;
		private TextView kidNickName;
		private TextView kidClassName;
		private TextView likesText;
		private FrameLayout audioLayout;
		private Button audioButton;
	}
	
	@Override
	public int getCount() {
		return timelines.size();
	}

	@Override
	public Object getItem(int position) {
		return timelines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the holder stored as the row's
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_wall_item, null);
			holder.itemImage = (ImageView)convertView.findViewById(R.id.wall_item_image);
			holder.videoPlayIcon = (ImageView)convertView.findViewById(R.id.wall_item_video_play);
			holder.kidImage = (ImageView)convertView.findViewById(R.id.wall_kid_image);
			holder.likesImage = (ImageView)convertView.findViewById(R.id.wall_likes_image);
			holder.likesLayout = (LinearLayout)convertView.findViewById(R.id.wall_likes_liner);
			holder.kidNickName = (TextView)convertView.findViewById(R.id.wall_kid_nickName);
			holder.kidClassName = (TextView)convertView.findViewById(R.id.wall_kid_className);
			holder.likesText = (TextView)convertView.findViewById(R.id.wall_likes);
			holder.audioLayout = (FrameLayout)convertView.findViewById(R.id.wall_uadio);
			holder.audioButton = (Button)convertView.findViewById(R.id.wall_uadio_bt);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimelineResponseData timeline = timelines.get(position);
		holder.likesImage.setImageResource(timeline.isLiked()?R.drawable.btn_good_click:R.drawable.btn_good);
		// A recycled row may still carry a listener for the entry it showed before, so liked
		// entries need the explicit null to clear it.
		holder.likesLayout.setOnClickListener(timeline.isLiked()?null:new LikeClickListener(holder.likesImage,holder.likesText,holder.likesLayout,timeline.getId(),timeline));
		// Resetting to the placeholder first keeps a recycled row from briefly showing the
		// previous entry's picture while the new one loads.
		holder.itemImage.setImageResource(R.drawable.image_loading_icon);
		String url = "";
		if (timeline.getObject() != null) {
			String likesStr = timeline.getObject().getLikes();
			holder.likesText.setText(likesStr==null?"":likesStr);
			// groupAttachments keeps at most one attachment per kind, so only one audio clip, one
			// video and one image can be shown per row.
			HashMap<String, MomentObjectAttachment> attachments = groupAttachments(timeline.getObject().getAttachments());
			MomentObjectAttachment audio = attachments.get("audio");
			// Both branches set tag, visibility and listener together because a recycled row keeps
			// whatever the last bound entry left there.
			if (audio != null) {
				holder.audioLayout.setVisibility(View.VISIBLE);
				holder.audioButton.setTag(audio.getUrl());
				holder.audioButton.setOnClickListener(viewAudioEvent);
			}else {
				holder.audioButton.setTag(null);
				holder.audioLayout.setVisibility(View.GONE);
				holder.audioButton.setOnClickListener(null);
			}
			
			// Each view gets the attachment as its tag and then the timeline entry; viewVideoEvent
			// casts the tag to TimelineResponseData, so the later setTag calls are the ones it
			// reads.
			MomentObjectAttachment video = attachments.get("video");
			if (video != null) {
				holder.itemImage.setVisibility(View.VISIBLE);
				holder.itemImage.setImageResource(R.color.transparent);
				holder.videoPlayIcon.setVisibility(View.VISIBLE);
				holder.videoPlayIcon.setTag(video);
				holder.itemImage.setTag(video);
				url = video.getThumbnail();
				holder.videoPlayIcon.setTag(timeline);
				holder.videoPlayIcon.setOnClickListener(viewVideoEvent);
				holder.itemImage.setTag(timeline);
				holder.itemImage.setOnClickListener(viewVideoEvent);
			}else {
				holder.videoPlayIcon.setVisibility(View.GONE);
				holder.videoPlayIcon.setTag(null);
				holder.videoPlayIcon.setOnClickListener(null);
				holder.itemImage.setTag(null);
				holder.itemImage.setOnClickListener(null);
			}
			
			// The image check runs after the video check, so when an entry has both, the image
			// wins: its URL replaces the thumbnail URL, the play icon is hidden and the click
			// opens the photo pager at index 0.
			MomentObjectAttachment image = attachments.get("image");
			if (image != null) {
				holder.itemImage.setImageResource(R.drawable.image_loading_icon);
				holder.videoPlayIcon.setVisibility(View.GONE);
				url = image.getUrl();
				holder.itemImage.setVisibility(View.VISIBLE);
				holder.itemImage.setTag(image);
				holder.itemImage.setOnClickListener(new TimeLineOnClickListener(0,position));
			}
		}else {
			holder.likesText.setText("");
		}
		
		// url is reused below for the avatar after this load, so it has to be reset first.
		ImageLoaderUtil.load(activity, url, holder.itemImage);
		url = "";
		String nickName = "";
		// Without an actor, an empty avatar URL and an empty name are shown.
		if (timeline.getActor() != null) {
			url = timeline.getActor().getPic();
			nickName = timeline.getActor().getDisplayName();
		}
		ImageLoaderUtil.load(activity,url, holder.kidImage);
		holder.kidNickName.setText(nickName);
		nickName = "";
		if (timeline.getTarget() != null) {
			nickName = timeline.getTarget().getDisplayName();
		}
		holder.kidClassName.setText(nickName);
		return convertView;
	}
	
	/**
	 * Shared by the play icon and the thumbnail; it needs the entry's object URL, passes it as
	 * "imgUrl" with the entry id as "fileId", and starts the player with request code 13, so its
	 * result comes back to the activity's onActivityResult.
	 */
	public View.OnClickListener viewVideoEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TimelineResponseData timeline = (TimelineResponseData) v.getTag();
			if (activity != null && timeline.getActor() != null && timeline.getObject() != null && timeline.getObject().getUrl() != null) {
				UmengShareUtil.getInstance().setShareActor(activity,timeline.getActor().getId(), timeline.getActor().getDisplayName(), timeline.getObject().getTitle(),timeline.getObject().getContent());
				Intent intent = new Intent(v.getContext(),VideoPlayPlusActivity.class);
				intent.putExtra("imgUrl", timeline.getObject().getUrl());
				intent.putExtra("fileId", timeline.getId());
				activity.startActivityForResult(intent, 13);
			}else {
				ToastUtils.show(activity, "视频地址错误.");
			}
		}
	};
	
	/**
	 * The button's tag holds the audio URL set in getView; a null tag shows an error toast, while
	 * an empty string returns silently.
	 */
	public View.OnClickListener viewAudioEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button audioButton = (Button)v;
			final String path = (String)v.getTag();
			if (path == null) {
				ToastUtils.show(activity, "音频地址错误.");
				return;
			}
			if (path.length() <= 0) {
				return;
			}
			
			AmrPlayer.getInstance().setAdapter(null);
			
			String fileName = AmrPlayer.getInstance().getFileName();
			// The condition reduces to fileName being non-null and equal to path: tapping the clip
			// already loaded stops it if it is playing or replays it if not, and any other path
			// starts new playback.
			if (fileName != null && (fileName == null || path.equals(fileName))) {
				// Same file: toggle between stop and replay
				if (fileName != null && path.equals(fileName)) {
					if (AmrPlayer.getInstance().isPlaying()) {
						AmrPlayer.getInstance().stopPlay();
					}else {
						AmrPlayer.playAgainNoPlayAudioAnimation();
					}
				}
			}else {
				// The completion listener calls stopPlay when the clip finishes.
				AmrPlayer.startPlayNoPlayAudioAnimation(path, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						AmrPlayer.getInstance().stopPlay();
					}
				}, audioButton);
			}
		}
	};
	
	/**
	 * The entry is fetched by position when the click happens, not when the row is bound, so the
	 * pager opens whichever entry sits at that index at click time.
	 */
	public class TimeLineOnClickListener implements View.OnClickListener{
		private int photoIndex;
		private int position;
		public TimeLineOnClickListener(int photoIndex,int position) {
			this.photoIndex = photoIndex;
			this.position  = position;
		}
		
		@Override
		public void onClick(View v) {
			TimelineResponseData timelineResponseData = timelines.get(position);
			if (activity != null && timelineResponseData.getObject() != null && timelineResponseData.getActor() != null) {
				UmengShareUtil.getInstance().setShareActor(activity,timelineResponseData.getActor().getId(), timelineResponseData.getActor().getDisplayName(), timelineResponseData.getObject().getTitle(),timelineResponseData.getObject().getContent());
				ViewPagerActivity.createAndStartActivityWithPhotos(activity,PhotoData.timelineResponseDataToMe(timelineResponseData),photoIndex,true,timelineResponseData.getId());
			}
		}
	}
	
	/**
	 * The key is chosen by substring: a media type containing "video" maps to video, else one
	 * containing "audio" maps to audio, and anything else maps to image. Null attachments and null
	 * media types are skipped. A later attachment of the same kind replaces an earlier one, so two
	 * images leave only the second.
	 */
	private HashMap<String, MomentObjectAttachment> groupAttachments(List<MomentObjectAttachment> attachments) {
		HashMap<String, MomentObjectAttachment> groupedAttachments = new HashMap<String, MomentObjectAttachment>();
		if (attachments != null) {
			for (MomentObjectAttachment attachment : attachments) {
				if (attachment != null) {
					if (attachment.getMediaType() != null) {
						String key = "image";
						if (attachment.getMediaType().contains("video")) {
							key = "video";
						} else if (attachment.getMediaType().contains("audio")) {
							key = "audio";
						}
						groupedAttachments.put(key, attachment);
					}
				}
			}
		}
		return groupedAttachments;
	}
	
	/**
	 * Captures the row's views and the entry at bind time so the task can update both after the
	 * request returns.
	 */
	public class LikeClickListener implements View.OnClickListener{
		private ImageView likeImage;
		private TextView likesText;
		private LinearLayout likesLayout;
		private String momentId;
		private TimelineResponseData data;
		
		public LikeClickListener(ImageView likeImage,TextView likesText,LinearLayout likesLayout,String momentId,TimelineResponseData data) {
			this.likeImage = likeImage;
			this.likesText = likesText;
			this.likesLayout = likesLayout;
			this.momentId = momentId;
			this.data=data;
		}

		@Override
		public void onClick(View v) {
			likeMoment(this.likeImage, this.likesText, this.likesLayout, this.momentId,this.data);
		}
	}
	
	/**
	 * When no network is reported, no request is sent and the row is left unchanged.
	 */
	private void likeMoment(ImageView likeImage,TextView likesText,LinearLayout likesLayout,String momentId,TimelineResponseData data) {
		if (NetworkHelper.isNetworkAvailable(activity, true)) {
			new LikeTask(activity,likeImage,likesText,likesLayout,momentId,data).execute(new Void[0]);
		}
	}
	
	/**
	 * onPreExecute shows a cancelable spinner, doInBackground calls requestLike off the UI thread,
	 * and onPostExecute hands the result to handleLikeResult on the UI thread.
	 */
	class LikeTask extends AsyncTask{

		Context context;
		ProgressDialog progressDialog;
		private ImageView likeImage;
		private TextView likesText;
		private LinearLayout likesLayout;
		private String momentId;
		private TimelineResponseData data;
		
		public LikeTask(Context context) {
			this.context = context;
		}
		
		public LikeTask(Context context,ImageView likeImage,TextView likesText,LinearLayout likesLayout,String momentId,TimelineResponseData data) {
			this.context = context;
			this.likeImage = likeImage;
			this.likesText = likesText;
			this.likesLayout = likesLayout;
			this.momentId = momentId;
			this.data = data;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("努力加载中...");
			progressDialog.setMessage("请稍候.");
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because likeMoment passes a Void array to execute.
			return requestLike((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleLikeResult((MomentDetail) result);
		}
		
	    protected void handleLikeResult(MomentDetail result) {
	        if (result != null && result.get_metadata() != null && result.get_metadata().isSucessful()) {
	        	String likerText = likesText.getText().toString();
	        	// The shown count is parsed after removing "+" and trimming, with empty text read
	        	// as 0; for example "12" becomes 12 and then shows "13", and "" shows "1".
	        	int likes = likerText.replace("+", "").trim().length() == 0 ? 0 : Integer.valueOf(likerText.replace("+", "").trim());
				likesText.setText("" + ++likes);
				// Disabling the layout blocks repeat taps now, and setLiked makes the next getView
				// for this entry bind no listener and the liked icon.
				likesLayout.setClickable(false);
				data.setLiked(true);
				data.getObject().setLikes(""+likes);
	            likeImage.setImageResource(R.drawable.btn_good_click);
	        } else if (result != null && result.get_metadata() != null && activity!=null){
	        	CommonHelper.display(activity, result.get_metadata().getMessage());
	        } else if (result == null &&activity != null){
	        	CommonHelper.display(activity, "点赞失败");
	        }
	        // The dialog is dismissed whichever branch ran above.
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	        }
	    }

	    /**
	     * Any exception from the call or from JSON parsing is swallowed and null is returned,
	     * which handleLikeResult reports as a failed like.
	     */
	    protected MomentDetail requestLike(Void... params) {
	        MomentDetail result = null;
	        try {
	            ApiWebServiceClientImpl apiWebServiceClient = new ApiWebServiceClientImpl();
	            String json = apiWebServiceClient.likeMoment(this.momentId);
	            result = new Gson().fromJson(json,new TypeToken<MomentDetail>() {}.getType());
	        } catch (Exception e) {
	        }
	        return result;
	    }
	}

}
