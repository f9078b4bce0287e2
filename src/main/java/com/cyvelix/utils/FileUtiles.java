/*
 * Checks for a downloaded file by appending its name to the download folder path, which already
 * ends with a separator.
 */
package com.cyvelix.utils;

import com.cyvelix.model.GlobalVariable;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtiles {

	/**
	 * 下载目录（GlobalVariable.SAVE）中是否已有该文件
	 */
	public static boolean isFileExist(String fileName) {
		if (fileName == null) {
			return false;
		}
		return new File(GlobalVariable.SAVE + fileName).exists();
	}
}
