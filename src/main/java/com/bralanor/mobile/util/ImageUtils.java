package com.bralanor.mobile.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * Decodes images scaled down to a wanted size, and names the app's image cache files.
 */
public class ImageUtils {

	/** Folder of the images the app prepares for upload, under external storage. */
	private static final String IMAGE_DIR = "media/bralanor.com/images";

	private ImageUtils() {
	}

	/**
	 * Decodes an image file no larger than needed for the given size.
	 *
	 * @return the bitmap, or null if the file is not an image
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes an image resource no larger than needed for the given size.
	 *
	 * @return the bitmap, or null if the resource is not a bitmap
	 */
	public static Bitmap getBitmap(Resources resources, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	/**
	 * @param name file name
	 * @return the absolute path of that name in the app's image folder (the folder is created)
	 */
	public static String getImageFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * The largest power of two that keeps the decoded image at least as large as the wanted size.
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0) {
			return sample;
		}
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}
}
