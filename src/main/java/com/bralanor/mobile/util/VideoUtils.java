package com.bralanor.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bralanor.home.activity.VideoCaptureActivity;

import java.io.File;

/**
 * Video recording and video file helpers.
 */
public class VideoUtils {

	/** Folder of the recorded videos, under external storage. */
	private static final String VIDEO_DIR = "media/bralanor.com/videos";

	private VideoUtils() {
	}

	/**
	 * Starts the app's video recorder; the result comes back to the activity with the request code, the file path
	 * in the extra "voideoUrl".
	 *
	 * @param outputPath where to record, or null for a new file in the app's video folder
	 */
	public static void recordVedio(Activity activity, int requestCode, String outputPath) {
		String path = outputPath;
		if (path == null) {
			File dir = new File(Environment.getExternalStorageDirectory(), VIDEO_DIR);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			path = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		}
		Intent intent = new Intent(activity, VideoCaptureActivity.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * @return the file path of a video given by a file or media-store URI, or null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
