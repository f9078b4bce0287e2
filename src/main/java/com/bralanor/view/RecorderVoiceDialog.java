/*
 * Shows a press-and-hold dialog that records AMR audio through AmrRecorder and reports the outcome
 * through RecorderCallBack. Pressing the start button checks for 5 MB of free external storage and
 * starts a recorder on its own thread. Releasing the button stops the recording, a touch cancel
 * discards it, and either one dismisses the dialog. handleCommand is where recorder state is
 * changed, and it keeps recordStartTime and outputPath so that a stop within MIN_RECORD_MS of the
 * start becomes a cancel. For a kept recording, getAmrDuration walks the file's frame headers to
 * get the whole-second length passed to recorderStop.
 */
package com.bralanor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralanor.amr.AmrPlayer;
import com.bralanor.amr.AmrRecorder;
import com.bralanor.home.R;
import com.bralanor.menu.view.AudioRecorderIndictorView;
import com.bralanor.utils.ToastShow;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecorderVoiceDialog extends Dialog {

	/**
	 * Only the two-argument constructor sets this, so every call site checks it for null.
	 */
	RecorderCallBack callback;

	ImageView closePopupView;
	AudioRecorderIndictorView recorderIndicator;
	Button startButton;

	/**
	 * recorderStop gets the saved file path and the length in whole seconds followed by a double
	 * quote, for example 3".
	 */
	public interface RecorderCallBack {
		void recorderStart();

		void recorderStop(String path, String track);

		void recorderCancle();

		void recorderPause();
	}

	public RecorderVoiceDialog(Context context) {
		super(context);
	}

	public RecorderVoiceDialog(Context context, RecorderCallBack callBack) {
		super(context, R.style.dialog_style);
		this.callback = callBack;
	}

	public RecorderVoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	protected RecorderVoiceDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static final String AUDIO_EXT = ".amr";

	/**
	 * Recordings shorter than this many milliseconds are dropped: a release 1500 ms after the
	 * press goes down the cancel path inside the stop command.
	 */
	private static final int MIN_RECORD_MS = 2000;

	private long recordStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_rcd_hint_window);
		closePopupView = (ImageView) findViewById(R.id.close_popup);
		recorderIndicator = (AudioRecorderIndictorView) findViewById(R.id.voice_rcd_hint_anim);
		startButton = (Button) findViewById(R.id.voice_search_start_btn);

		closePopupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an active recording is stopped, and it goes through the same minimum-length
				// rule as a normal release.
				if (recorder != null && recorder.isRecording())
					handleCommand("stop");
				RecorderVoiceDialog.this.dismiss();
			}
		});

		startButton.setOnTouchListener(touchListener);
	}

	/**
	 * Returning true consumes the press, so the button keeps getting the up or cancel event of the
	 * same gesture.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				// With under 5 MB free, or no mounted card, no recorder is created; on a first
				// press recorder stays null, and the up event then only dismisses.
				if (isAvaiableSpace(5))
					handleCommand("start");
				else
					Toast.makeText(getContext(), "内存卡空间不足5M,请先清理你的内存卡空间.",
							Toast.LENGTH_LONG).show();
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (recorder != null)
					handleCommand("stop");
				dismiss();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				if (recorder != null)
					handleCommand("cancel");
				dismiss();
				break;
			}
			;

			return true;
		}
	};

	/**
	 * Counts whole megabytes: available blocks times block size, divided by 1048576 with the
	 * remainder dropped. So 5.9 MB free reads as 5 and passes a request for 5, while 4.99 MB
	 * fails. Returns false when external storage is not mounted.
	 */
	public boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			if (sizeMb <= availableSpare)
				ishasSpace = true;
		}

		return ishasSpace;
	}

	AmrRecorder recorder = null;
	private boolean recordingActive = false;
	private String outputPath = "";

	/**
	 * Commands are matched by prefix. Every branch except start and play dereferences recorder, so
	 * stop, cancel or exit must only be sent after a start has created one.
	 */
	private void handleCommand(String command) {
		if (command.startsWith("start")) {
			setTitle("正在录音");
			String fileName = String.valueOf(System.currentTimeMillis()) + AUDIO_EXT;
			// A new recorder is made for each press, with a file named by the current time in
			// milliseconds plus .amr.
			recorder = new AmrRecorder(getContext());
			recorder.setFileName(fileName);
			if (null != recorderIndicator) {
				recorderIndicator.setRecorder(recorder);
			}
			if (recorder.isRecording())
				recorder.setRecording(false);

			new Thread(recorder).start();
			recordingActive = true;
			recorder.setCancel(false);
			recorder.setRecording(true);
			recordStartTime = System.currentTimeMillis();
			outputPath = "";
			if (null != callback)
				callback.recorderStart();
		} else if (command.startsWith("cancel")) {
			setTitle("取消录音");
			recorder.setCancel(true);
			recorder.setRecording(false);
			recorder.deleteOutputFile();
			outputPath = "";
			if (null != callback) {
				callback.recorderCancle();
			}
		} else if (command.startsWith("stop")) {
			setTitle("停止录音");
			recorder.setRecording(false);

			// Too short: the file is deleted and the listener gets recorderCancle instead of
			// recorderStop.
			if ((System.currentTimeMillis() - recordStartTime) < MIN_RECORD_MS) {
				recorder.setCancel(true);
				recorder.setRecording(false);
				ToastShow.show(getContext(), "录音时间太短!");
				recorder.deleteOutputFile();
				if (null != callback) {
					callback.recorderCancle();
				}
			} else {
				recorder.setCancel(false);
				recorder.setRecording(false);
				outputPath = recorder.outputFileName();
				// If the duration can't be read, the listener still gets the path, with a length
				// of 0.
				long track = 0;
				try {
					track = this.getAmrDuration(new File(outputPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				startButton.setVisibility(View.GONE);
				if (null != callback) {
					callback.recorderStop(outputPath, track + "\"");
				}
			}

		} else if (command.startsWith("play")) {
			if (outputPath != null) {
				setTitle("正在播放");
				AmrPlayer.startPlay(outputPath);
			}
		} else if (command.startsWith("exit")) {
			recorder.setRecording(false);
			outputPath = recorder.outputFileName();
			recordingActive = false;
		}

	}

	/**
	 * Counts frames by hopping from header to header. Each header byte's bits 3 to 6 pick a
	 * packedSize entry, and the next header is that many bytes plus one further on. The total
	 * starts at -1, adds 20 per frame and is divided by 1000 with truncation. So 150 frames give
	 * (-1 + 3000) / 1000 = 2, and 100 frames give 1999 / 1000 = 1.
	 */
	public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		// 各模式下每帧的数据字节数，按帧头中的模式索引
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			while (pos < length) {
				randomAccessFile.seek(pos);
				// A short read ends the scan with a size-based estimate, and the frames counted so
				// far are still added to it below.
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// The mask keeps the index within 0 to 15, inside the 16-entry table. An entry of
				// 0 still moves pos forward by one, so the loop always ends.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
			duration += frameCount * 20;// 帧数*20
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		return duration / 1000;
	}

}
