package com.bralanor.helpers;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts from the server's time stamps, and files for the camera.
 */
public class CommonUtil {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** Time stamps below this are seconds, above it milliseconds. */
	private static final long MAX_SECONDS = 100000000000L;

	private CommonUtil() {
	}

	/** @return the time stamp (seconds, or milliseconds when too large for seconds) as a Date, null if no number */
	private static Date toDate(String timeStamp) {
		if (timeStamp == null) {
			return null;
		}
		try {
			long time = Long.parseLong(timeStamp.trim());
			return new Date(time < MAX_SECONDS ? time * 1000L : time);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String format(String pattern, String timeStamp) {
		Date date = toDate(timeStamp);
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** @return e.g. "2014-07-22 11:20" */
	public static String convertTimeInMillis2Date(String timeStamp) {
		return format("yyyy-MM-dd HH:mm", timeStamp);
	}

	/** @return the day, e.g. "2014-07-22" */
	public static String convertTimeInMillis2DateForRecipe(String timeStamp) {
		return format("yyyy-MM-dd", timeStamp);
	}

	/** @return the time of day, e.g. "11:20" */
	public static String convertTimeInMillis2TimeForRecipe(String timeStamp) {
		return format("HH:mm", timeStamp);
	}

	/** @return the day, e.g. "2014-07-22" */
	public static String covertDateToRecipe(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * A new file in the pictures folder of the external storage for the camera to write to.
	 *
	 * @param type MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO
	 * @return its Uri, null when the folder cannot be made
	 */
	public static Uri getOutputMediaFileUri(int type) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Eye");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File file;
		if (type == MEDIA_TYPE_VIDEO) {
			file = new File(dir, "VID_" + stamp + ".mp4");
		} else {
			file = new File(dir, "IMG_" + stamp + ".jpg");
		}
		return Uri.fromFile(file);
	}
}
