/*
 * Callback that AmrRecorder.onCompletedRecordCallBack forwards to while holding its lock.
 */
package com.bralanor.amr;

public interface RecorderCallBack {
    public void onCompletedRecordCallBack();
}
