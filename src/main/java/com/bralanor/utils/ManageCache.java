package com.bralanor.utils;

import android.content.Context;

import java.io.File;

/**
 * The size of the app's cache folders (internal and external), and emptying them.
 */
public class ManageCache {

	private ManageCache() {
	}

	/** @return the size of the cache folders in megabytes, to two decimals */
	public static float calculateCacheSize(Context context) {
		long bytes = size(context.getCacheDir()) + size(context.getExternalCacheDir());
		return Math.round(bytes / 1024f / 1024f * 100) / 100f;
	}

	/** Deletes everything inside the cache folders. */
	public static void trimCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long size(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}
}
