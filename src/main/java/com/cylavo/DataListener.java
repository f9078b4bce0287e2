package com.cylavo;

/**
 * Progress of a long piece of work such as a media upload: prepare, progress, completing, then complete,
 * error or cancel.
 */
public interface DataListener {

	public void onPrepare();

	/** @param current done so far, out of total */
	public void onProgress(int current, int total);

	/** @param message what is being done */
	public void onProgress(int current, int total, String message);

	/** The work is done and its result is being handled. */
	public void onCompleting(Object result);

	public void onComplete(Object result);

	public void onError(int code, Throwable cause, Object data);

	public void onCancel();
}
