package com.bralanor.home.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.utils.ToastShow;

/**
 * Plays the video at "imgUrl" (a web address or a file on the device) with Android's VideoView and its media
 * controls; "showLoad" (true unless given) shows a spinner until the video is ready.
 */
public class VideoPlayPlusActivity extends ChatBaseActivity {

	private VideoView videoView;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		getSupportActionBar().setTitle("视频");
		videoView = (VideoView) findViewById(R.id.video_play_view);
		loading = (ProgressBar) findViewById(R.id.video_play_loading);

		String url = getIntent().getStringExtra("imgUrl");
		if (TextUtils.isEmpty(url)) {
			ToastShow.show(this, "视频地址错误.");
			finish();
			return;
		}
		loading.setVisibility(getIntent().getBooleanExtra("showLoad", true) ? View.VISIBLE : View.GONE);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loading.setVisibility(View.GONE);
				ToastShow.show(VideoPlayPlusActivity.this, "无法播放该视频");
				return true;
			}
		});
		videoView.setVideoURI(url.contains("://") ? Uri.parse(url) : Uri.fromFile(new java.io.File(url)));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
