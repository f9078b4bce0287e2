package com.cyvelix.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选择文件返回的 Uri 转成本地文件路径
 */
public class FilePathUtils {

	/**
	 * file:// gives its path. content:// gives the file in the media store's data column when it
	 * can be read; otherwise the content is copied into the cache folder under its display name.
	 *
	 * @return the path, or null when the Uri cannot be read
	 */
	public static String getPath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(scheme)) {
			return null;
		}
		String path = queryColumn(activity, uri, MediaStore.MediaColumns.DATA);
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(activity, uri);
	}

	private static String queryColumn(Activity activity, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// a provider without this column
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Activity activity, Uri uri) {
		String name = queryColumn(activity, uri, OpenableColumns.DISPLAY_NAME);
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		if (name == null) {
			name = String.valueOf(System.currentTimeMillis());
		}
		File target = new File(activity.getCacheDir(), new File(name).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
