package com.bralanor.home.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.utils.ToastShow;

import java.io.File;

/**
 * 录制视频: 用相机和 MediaRecorder 把视频录到 MediaStore.EXTRA_OUTPUT 给的路径, 完成后把路径放在 "voideoUrl" 中返回.
 */
public class VideoCaptureActivity extends ChatBaseActivity implements SurfaceHolder.Callback {

	public static final String VIDEO_URL = "voideoUrl";

	private SurfaceView surfaceView;
	private Button recordButton;
	private Button nextButton;
	private TextView timerText;
	private Camera camera;
	private MediaRecorder recorder;
	private String outputPath;
	private boolean recording;
	private boolean recorded;
	private int seconds;
	private final Handler handler = new Handler();
	private final Runnable ticker = new Runnable() {

		@Override
		public void run() {
			seconds++;
			showTime();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recorder);
		getSupportActionBar().hide();
		outputPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
		surfaceView = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.recorder_surface_parent)).addView(surfaceView, 0);
		surfaceView.getHolder().addCallback(this);
		timerText = (TextView) findViewById(R.id.txtTimer);
		recordButton = (Button) findViewById(R.id.recorder_surface_state);
		nextButton = (Button) findViewById(R.id.recorder_next);
		nextButton.setEnabled(false);
		showTime();
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				}
				Intent data = new Intent();
				data.putExtra(VIDEO_URL, outputPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.recorder_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				}
				if (recorded && !TextUtils.isEmpty(outputPath)) {
					new File(outputPath).delete();
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void showTime() {
		timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	private boolean openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = null;
			}
		}
		return camera != null;
	}

	private void startRecording() {
		if (TextUtils.isEmpty(outputPath)) {
			ToastShow.show(this, "没有保存视频的位置");
			return;
		}
		if (!openCamera()) {
			ToastShow.show(this, "无法打开相机");
			return;
		}
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(outputPath);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			ToastShow.show(this, "录像失败，请确认是否开启相机和录音权限");
			return;
		}
		recording = true;
		seconds = 0;
		showTime();
		handler.postDelayed(ticker, 1000);
		recordButton.setText("停止");
		nextButton.setEnabled(false);
	}

	private void stopRecording() {
		handler.removeCallbacks(ticker);
		try {
			recorder.stop();
			recorded = true;
		} catch (RuntimeException e) {
			recorded = false;
			ToastShow.show(this, "录像时间太短");
		}
		releaseRecorder();
		recording = false;
		recordButton.setText("重录");
		nextButton.setEnabled(recorded);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (openCamera()) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				ToastShow.show(this, "无法打开相机");
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recording) {
			stopRecording();
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
