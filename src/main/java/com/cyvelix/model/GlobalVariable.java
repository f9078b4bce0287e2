package com.cyvelix.model;

import android.os.Environment;

/**
 * 全局变量
 */
public class GlobalVariable {
	/** Folder that downloaded attachments are saved in; ends with a separator. */
	public static final String SAVE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kf5/download/";
}
