/*
 * Shows a video picked or recorded for a feed post and uploads it, reporting the outcome to a
 * LoadVideoInterface. The host calls init first, then passes its activity result to
 * OnActivityResult, which checks the file, shows a thumbnail and starts
 * UpLoadQingNiuUtil.uploadMedia with a DataListener. That listener drives the progress bar. On
 * completion it fills the shared MediaEntity with the remote URL, size and media type, and adds
 * the resource to attachments, which getPath, isEmpty and isFinishLoad read. An unauthorized error
 * registers the view for a token callback, and onFinish restarts the same upload.
 */
package com.bralanor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralanor.home.R;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.mobile.util.VideoUtils;
import com.bralanor.utils.ToastShow;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.cylavo.DataListener;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.MediaEntity;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.network.sync.log.LogUtil;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此view 主要是 提交 feed 需要的视频
 * 
 */
public class FeedVideoView extends LinearLayout implements View.OnClickListener,
		UpLoadQingNiuUtil.GetTokenCallBack {

	/**
	 * Set in init only when the view's context is an Activity. Toasts, the upload call and onClick
	 * all use it, and onClick does nothing while it is null.
	 */
	private Activity activity;
	private ProgressBar uploadProgress;
	private ImageView feedImage;
	private LoadVideoInterface loadListener;
	/**
	 * One entity is reused for every selection. OnActivityResult cleans and refills it, it stays
	 * locked while an upload runs, and onComplete fills in the remote details.
	 */
	private MediaEntity mediaEntity;
	/**
	 * Kept as a field so onFinish can restart the upload with the same listener after a token
	 * refresh.
	 */
	DataListener uploadListener;
	/**
	 * Cleared on each new selection and added to only in onComplete, so isEmpty stays true until
	 * an upload succeeds.
	 */
	List<MediaResourceDto> attachments;
	/**
	 * True when the current local file came from the recording path (k false). It decides whether
	 * the previous file is deleted when another recording replaces it.
	 */
	private boolean recordedVideo;

	public FeedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FeedVideoView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		mediaEntity = new MediaEntity();
		attachments = new ArrayList<MediaResourceDto>();
		LayoutInflater.from(getContext()).inflate(R.layout.feed_video_layout,
				this);
		uploadProgress = (ProgressBar) findViewById(R.id.upload_video_progress);
		feedImage = (ImageView)findViewById(R.id.feed_video_image);
	}

	/**
	 * Keeps the first non-null listener given, so later calls do not replace it. Any type other
	 * than "video" leaves the media type unchanged and shows an error toast.
	 */
	public void init(LoadVideoInterface e, String type) {
		if(getContext() instanceof Activity)
			this.activity = (Activity)getContext();
		if (loadListener == null) {
			loadListener = e;
		}
		if("video".equals(type))
			mediaEntity.setQiniuMediaType(type);
		else
			ToastShow.show(activity, "媒体类型错误");
	}

	/**
	 * 这个需要在 activitiy 的 onActivityResult 中调用
	 */
	public void OnActivityResult(final Intent data, boolean k) {
		if (null == data) {
			ToastShow.show(activity, "选择视频文件出错");
			return;
		}
		String videoPath = "";
		// With k true, data carries a content Uri from a picker, which VideoUtils.getPath turns
		// into a file path. With k false, the path of a recorded file arrives in the "voideoUrl"
		// extra.
		if (k) {
			Uri selectedImageUri = data.getData();
			if (selectedImageUri == null) {
				ToastShow.show(activity, "选择视频文件出错");
				return;
			}
			videoPath = VideoUtils.getPath(getContext(), selectedImageUri);
		} else {
			videoPath = data.getStringExtra("voideoUrl");
		}

		// The suffix test ignores case, so "clip.MP4" passes. An empty path or any other extension
		// stops here, before mediaEntity or the view changes.
		if (TextUtils.isEmpty(videoPath)
				|| !(videoPath.toLowerCase().endsWith(".mp4"))) {
			ToastShow.show(activity, "选择视频文件格式不正确");
			return;
		}

		File file = new File(videoPath);
		if (!file.exists()) {
			ToastShow.show(activity, "选择视频文件格式不正确");
			Log.e("文件路径不正确：videoPath = " + videoPath);
			LogUtil.upLoadLogE(getContext(), "文件路径不正确：videoPath = "
					+ videoPath, null, "选择视频文件格式/路径不正确",
					"feedvideo", "OnActivityResult");
			return;
		} 
		
		// Reports the file size in bytes, as a string, to analytics.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("upload_vedio_size", file.length() + "");
		UmengUtil.getInstance().upUmenParams(getContext(), "upload_vedio_size", map);
		
		Bitmap videoImage = ThumbnailUtils.createVideoThumbnail(videoPath,
				Thumbnails.MINI_KIND);
		setVisibility(VISIBLE);
		feedImage.setImageBitmap(videoImage);
		setOnClickListener(this);
		// Must run before mediaEntity.clean and setLocalUrl, because it deletes the file named by
		// the previous local URL. It deletes only when both the previous and the new video came
		// from the recording path.
		deleteLocalVideo(!k && recordedVideo);
		mediaEntity.clean();
		attachments.clear();
		mediaEntity.setLocalUrl(videoPath);
		// Updated only after the deletion check above, which needs the previous value.
		recordedVideo = !k;
		// The lock marks the upload as running. isFinishLoad reports false until onComplete, or an
		// error other than an authorization error, releases it.
		mediaEntity.setLock(true);
		uploadListener = new DataListener() {
			@Override
			public void onProgress(int progress, int total, String fileName) {
				LogUtil.debug("vido onProgress,paramLong1 ;" + progress);
				LogUtil.debug("vido time ;" + (System.currentTimeMillis() / 1000));
				uploadProgress.setVisibility(View.VISIBLE);
				// Once progress reaches total, the bar keeps its previous value; onComplete then
				// sets it to 10 of 10 so it shows full.
				if (progress == total)
					return;
				uploadProgress.setProgress(progress);
				uploadProgress.setMax(total);
			}

			@Override
			public void onPrepare() {
				uploadProgress.setVisibility(View.VISIBLE);
				uploadProgress.setProgress(0);
			}

			@Override
			public void onProgress(int progress, int total) {
				LogUtil.debug("vido onProgress,paramLong1 ;" + progress);
				LogUtil.debug("vido time ;" + (System.currentTimeMillis() / 1000));
				uploadProgress.setVisibility(View.VISIBLE);
				if (progress == total)
					return;
				uploadProgress.setProgress(progress);
				uploadProgress.setMax(total);
			}

			@Override
			public void onError(int errorCode, Throwable e, Object obj) {
				Exception tempE = obj instanceof Exception ? (Exception) obj : null;
				// An exception message containing "unauthorized" registers this view for a token
				// callback and leaves the entity locked, and onFinish then retries. Any other
				// failure unlocks the entity and reports failure to loadListener.
				if(tempE != null && tempE.getMessage() != null && tempE.getMessage().contains("unauthorized")){
					UpLoadQingNiuUtil.getInstance(getContext()).addTokenCallBack(FeedVideoView.this);
				}else{
					if(tempE != null && tempE.getMessage() != null){
						Toast.makeText(activity, tempE.getMessage()
								.toString(), Toast.LENGTH_LONG).show();
					}
					// When obj is not an Exception, the stack trace is null and the error name is
					// "unknown".
					LogUtil.upLoadLogE(activity, "load video fail",
							tempE != null ? tempE.getStackTrace() : null,
							tempE != null ? tempE.getClass().getSimpleName() : "unknown",
							FeedVideoView.this.getClass().getSimpleName(),
							"OnActivityResult");
					mediaEntity.setLock(false);
					if (loadListener != null)
						loadListener.onLoadViDeoFinish(false, mediaEntity);
				}
			}

			@Override
			public void onCompleting(Object paramObject) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onComplete(Object paramObject) {
				LogUtil.debug("vido onComplete ;" + (System.currentTimeMillis() / 1000));
				uploadProgress.setVisibility(View.VISIBLE);
				uploadProgress.setProgress(10);
				uploadProgress.setMax(10);
				// The completion object is cast to MediaResourceDto; any other type throws
				// ClassCastException here.
				MediaResourceDto resource = (MediaResourceDto) paramObject;
				attachments.add(resource);
				mediaEntity.setLocalUrl(resource.getLocalUrl());
				mediaEntity.setUploadStatus(true);
				mediaEntity.setLock(false);
				// Reduces the resource media type to "image", "video" or "audio" by substring, so
				// a type containing "video" becomes "video". With no match, the type already set
				// stays.
				if (resource.getMediaType().contains("image"))
					mediaEntity.setQiniuMediaType("image");
				else if (resource.getMediaType().contains("video"))
					mediaEntity.setQiniuMediaType("video");
				else if (resource.getMediaType().contains("audio"))
					mediaEntity.setQiniuMediaType("audio");
				mediaEntity.setWidth(resource.getWidth());
				mediaEntity.setHeight(resource.getHeight());
				mediaEntity.setRemoteUrl(resource.getUrl());
				if (loadListener != null)
					loadListener.onLoadViDeoFinish(true, mediaEntity);
			}
		};
		UpLoadQingNiuUtil.uploadMedia(activity, mediaEntity, uploadListener);
	}

	/**
	 * Reads the "_data" column from the first row the query on uri returns. Returns null when the
	 * resolver gives no cursor or no rows, and the finally block closes the cursor even if
	 * getColumnIndexOrThrow throws.
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			} else if (!cursor.moveToFirst()) {
				return null;
			}
			final int column_index = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Deletes the file at the entity's current local URL only when the flag is true. An empty URL
	 * is ignored, and any exception from the delete is only printed.
	 */
	private void deleteLocalVideo(boolean isSystemVideoPath) {
		if (isSystemVideoPath) {
			if (null == mediaEntity) {
				return;
			}
			try {
				String localPath = mediaEntity.getLocalUrl();
				if (TextUtils.isEmpty(localPath)) {
					return;
				}
				new File(localPath).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opens VideoPlayPlusActivity on the local file, passed under "imgUrl" with showLoad
		// false. A null entity or an empty local path shows an error toast instead.
		if (null != activity) {
			if (null == mediaEntity) {
				ToastShow.show(activity, "程序错误，上传视频数据获取失败");
				return;
			}
			if (TextUtils.isEmpty(mediaEntity.getLocalUrl())) {
				ToastShow.show(activity, "程序错误，上传视频路径获取失败");
				return;
			}
			Intent intent = new Intent(activity, VideoPlayPlusActivity.class);
			intent.putExtra("imgUrl", mediaEntity.getLocalUrl());
			intent.putExtra("showLoad", false);
			activity.startActivity(intent);
		}
	}

	/**
	 * 获取 视频的 七牛 URL
	 * 
	 * @return 视频的七牛 URL
	 */

	public String getPath() {
		// Returns the remote URL that onComplete copies from the uploaded resource.
		return mediaEntity.getRemoteUrl();
	}

	/**
	 * 是否没添加视频
	 * 
	 * @return 是否没添加视频
	 */
	public boolean isEmpty() {
		return attachments.size() <= 0;
	}

	/**
	 * 是否加载视频完成
	 * 
	 * @return 是否加载视频完成
	 */
	public boolean isFinishLoad() {
		// Becomes true once onComplete, or an error other than an authorization error, releases
		// the lock set when a video is chosen.
		return !mediaEntity.isLock();
	}

	public List<MediaResourceDto> getAttachments() {
		// Returns the field itself, so callers see it cleared when another video is chosen.
		return attachments;
	}

	public interface LoadVideoInterface {
		/**
		 * 当加载完成后接收到消息
		 * 
		 * @param islodSucess
		 *            是否加载成功
		 */
		public void onLoadViDeoFinish(boolean islodSucess,
				MediaEntity mediaEntity);
	}

	@Override
	public void onFinish(String type) {
		// Token callback registered in onError. It restarts the upload of the same entity with the
		// listener built in OnActivityResult.
		UpLoadQingNiuUtil.uploadMedia(activity, mediaEntity, uploadListener);
	}
}
