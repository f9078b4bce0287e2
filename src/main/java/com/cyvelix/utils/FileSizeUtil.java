/*
 * Measures a file, or a folder by recursively summing every file beneath it, in bytes. It then
 * divides by powers of 1024 to give the chosen unit.
 */
package com.cyvelix.utils;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {
	/** 单位：B */
	public static final int SIZETYPE_B = 1;
	/** 单位：KB */
	public static final int SIZETYPE_KB = 2;
	/** 单位：MB */
	public static final int SIZETYPE_MB = 3;
	/** 单位：GB */
	public static final int SIZETYPE_GB = 4;

	/**
	 * 获取文件或文件夹（含子文件夹）的大小
	 *
	 * @param filePath 路径
	 * @param sizeType 单位：1 B，2 KB，3 MB，4 GB
	 * @return 大小；路径为空或不存在时为 0
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		if (filePath == null) {
			return 0;
		}
		long size = getSize(new File(filePath));
		switch (sizeType) {
		case SIZETYPE_KB:
			return size / 1024d;
		case SIZETYPE_MB:
			// For example, 1,572,864 bytes in unit 3 gives 1.5.
			return size / (1024d * 1024);
		case SIZETYPE_GB:
			return size / (1024d * 1024 * 1024);
		default:
			// Unit 1, and any unknown unit, returns the plain byte count.
			return size;
		}
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles gives null for an unreadable folder, which then counts as 0.
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
