/*
 * IntentService that runs one sync job per incoming intent on its worker thread, chosen by the
 * intent's action. A FEEDBACK action sends the feedback extra through SyncHelper. A FILE_UPLOAD
 * action hands the fileUrl, mediaType, key and token extras to the listener-less upload, whose
 * results travel over EventBus instead.
 */
package com.cylavo.network.sync;

import android.app.IntentService;
import android.content.Intent;

import com.cylavo.network.LogUtils;

public class SyncService extends IntentService{
    public final static String FILE_UPLOAD = "com.bralanor.cylavo.file_upload";
    public final static String FEEDBACK = "feedback";

    public SyncService(){
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SyncHelper helper = new SyncHelper(this);
        try{
            helper = new SyncHelper(this);

            // status stays false for uploads, so publishResults only runs after a successful
            // feedback post.
            boolean status = false;
            // run the requested sync and publish results
            if (intent.getAction().equals(FEEDBACK)) {
                status =  helper.performSyncFeedback(intent.getStringExtra(FEEDBACK));
            }else if(intent.getAction().equals(FILE_UPLOAD)){
                helper.performSyncFileUpload(intent.getStringExtra("fileUrl"),intent.getStringExtra("mediaType"),
                        intent.getStringExtra("key"),intent.getStringExtra("token"));
            }

            if (status) {
                publishResults(intent.getAction());
            }
        }catch(Exception ex){
            // An intent with no action throws NullPointerException on equals and is logged here
            // along with any other failure.
            LogUtils.LOGD("SyncService", "can not sync data",ex);
        }
    }

    private void publishResults(String notificationType) {
        if(notificationType.equals(FEEDBACK)){
        }
    }




}
