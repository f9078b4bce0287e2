package com.cyvelix.api;

/**
 * 网络请求结果回调
 */
public interface RequestCallBack {
	void requestSuccess();

	/**
	 * @param message the server's error message
	 */
	void requestFailure(String message);
}
