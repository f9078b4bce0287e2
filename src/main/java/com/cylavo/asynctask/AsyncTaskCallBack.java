/*
 * Reports each async task's result, error message or cancellation, tagged by task class name.
 */
package com.cylavo.asynctask;

public interface AsyncTaskCallBack {

	public void onSuccess( String tag,Object data );
	public void onException( String tag,String exception);

	public void cancel(String tag);
	
}
