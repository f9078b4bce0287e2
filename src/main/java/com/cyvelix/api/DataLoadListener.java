package com.cyvelix.api;

import com.cyvelix.model.MessageStatus;

/**
 * 数据加载结果回调（文件下载等）
 */
public interface DataLoadListener {
	/**
	 * @param status errorStatus 0 means the load succeeded
	 */
	void onLoadData(MessageStatus status);
}
