package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 大图片压缩后再上传
 */
public class ByteArrayUtil {
	/** Longest side of the compressed picture, in pixels. */
	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	/**
	 * Scales the picture down to at most MAX_SIDE pixels and saves it as JPEG under the same name
	 * in the temporary folder (the app's cache folder on Android). A file that is not a picture,
	 * or that cannot be written, is returned as it is.
	 *
	 * @param path 原文件路径
	 * @return 要上传的文件
	 */
	public static File needFile(String path) {
		File source = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return source;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return source;
		}
		File target = new File(System.getProperty("java.io.tmpdir"), source.getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
			return target;
		} catch (IOException e) {
			e.printStackTrace();
			return source;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
