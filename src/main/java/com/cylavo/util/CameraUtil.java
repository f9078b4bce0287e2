package com.cylavo.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

/**
 * Taking photos with the camera app.
 */
public class CameraUtil {

	private CameraUtil() {
	}

	/** Whether the external storage is mounted and has at least sizeMb megabytes free. */
	public static boolean isAvaiableSpace(int sizeMb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
			return free >= (long) sizeMb * 1024 * 1024;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Makes a new entry in the media store and starts the camera app to take a photo into it; the result comes
	 * to the activity's onActivityResult with requestCode.
	 *
	 * @return the photo's content Uri, null when the media store gave none
	 */
	public static Uri getPhotoUri(Activity activity, int requestCode) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (photoUri == null) {
			return null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, requestCode);
		return photoUri;
	}
}
