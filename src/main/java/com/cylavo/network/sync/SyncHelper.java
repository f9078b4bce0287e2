/*
 * Sends feedback to the server and uploads local files through the Qiniu IO client, turning upload
 * outcomes into MediaResourceDto objects. Feedback goes out through CylaVoRestClient and reports
 * success as a boolean. Uploads are asynchronous, so their return value says nothing about the
 * outcome. Upload progress and results reach an optional DataListener, and then the same DTO is
 * posted on the default EventBus via publishResults, for success or failure alike. The Context
 * given to the constructor is held for the access token lookup and the upload call.
 */
package com.cylavo.network.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cylavo.DataListener;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.LogUtils;
import com.cylavo.network.PrefUtils;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Helper class for providing methods to perform data synchronization with the
 * Cylavo server.
 */
public class SyncHelper {
    
    private static final String TAG = LogUtils.makeLogTag(SyncHelper.class);
    private Context mContext;
    public static final String UPLOAD_COMPLETED_NOTIFICATION = "com.bralanor.cylavo.upload.completed";
    public static final String UPLOAD_FAILED_NOTIFICATION = "com.bralanor.cylavo.upload.failed";

    public static final int FLAG_SYNC_TOP_RECOMMENDS = 1;
    public static final int FLAG_SYNC_HOME_RECOMMENDS = 2;
    public static final int FLAG_SYNC_CATEGORY = 3;
    public static final int FLAG_SYNC_TAGS = 4;
    public static final int FLAG_SYNC_SEARCH_RECOMMENDS = 5;

    public SyncHelper(Context context){
        mContext = context;
    }


    /**
     * Any exception from the token lookup or the post is logged and turned into false; otherwise
     * the result is true.
     */
    public boolean performSyncFeedback(String feedback) {
        try {
            
            CylaVoRestClient.post(
                            "/feedback",
                            PrefUtils.getAccessToken(mContext), feedback);
        } catch (Exception ex) {
            LogUtils.LOGD(TAG, String.valueOf(ex.getMessage()));
            return false;
        }
        return true;
    }
    
    /**
     * Upload without a listener, so results arrive only through EventBus. Returns true even if
     * starting the upload throws, because the exception is only logged.
     */
    public boolean performSyncFileUpload(String fileUrl,String mediaType,String key,String token) {
        try {
            performSyncFileUpload(fileUrl, mediaType, key, token, null);
        } catch (Exception ex) {
            LogUtils.LOGD(TAG, String.valueOf(ex.getMessage()));
            
        }
        return true;
    }
    
    /**
     * Starts the upload and returns true at once; the outcome arrives later through the callback
     * below. fileUrl is a local path turned into a file Uri, while key and token go straight to
     * IO.putFile.
     */
    public boolean performSyncFileUpload(final String fileUrl,final String mediaType,String key,String token,final DataListener listener) {

        Uri uri = Uri.fromFile(new File(fileUrl));
        String x_val = "";
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:a", x_val);
        IO.putFile(mContext, token, key, uri,
                extra, new JSONObjectRet() {
                    @Override
                    public void onProcess(long current, long total){ 

                        // Progress is scaled to tenths: 512 of 1024 bytes gives 0.5*10 = 5 and
                        // onProgress(5, 10). The int cast truncates, so 999 of 1000 still reports
                        // 9.
                        if(listener!=null)                       
                            listener.onProgress((int)((current*1.0f/total)*10),10);                        
                      
                    }

                    @Override
                    public void onSuccess(JSONObject jobj) {
                        try {

                            MediaResourceDto dto = new MediaResourceDto();
                            // Each field is read as an object with a Value member. A missing key
                            // or a different shape throws JSONException, which sends this success
                            // callback into the failure path below.
                            String hash = jobj.getJSONObject("Hash").get("Value").toString();
                            String Url = jobj.getJSONObject("x.Url").get("Value").toString();
                            String FileName = jobj.getJSONObject("FileName").get("Value").toString();
                            String Width = "";
                            String Height = "";
                            // Only image/png responses are read for Width and Height; for any
                            // other media type the DTO's dimensions stay unset. A null mediaType
                            // throws here and lands in the catch.
                            if (mediaType.equals("image/png")) {
                                Height = jobj.getJSONObject("Height").get("Value").toString();
                                Width = jobj.getJSONObject("Width").get("Value").toString();
                                dto.setWidth(Width);
                                dto.setHeight(Height);
                            }
                            
                            dto.setLocalUrl(fileUrl);
                            dto.setHash(hash);
                            // The public URL is built from a fixed prefix plus the returned
                            // FileName.
                            dto.setUrl("http://media.example/" + FileName);
                            dto.setFileName(FileName);
                            dto.setMediaType(mediaType);
                            
                            // The listener hears first, then EventBus subscribers receive the same
                            // DTO.
                            if (listener != null) {
                                listener.onComplete(dto);
                            }
                          publishResults(UPLOAD_COMPLETED_NOTIFICATION,dto);

                        }catch(Exception ex){
                            
                            // On a parse failure the DTO carries only the local path, the media
                            // type and the error message, which identify the file that failed.
                            MediaResourceDto dto = new MediaResourceDto();
                            
                            dto.setLocalUrl(fileUrl);                           
                            dto.setMediaType(mediaType);
                            if (listener != null) {
                                // Error code 1 with a null message is passed for both parse
                                // failures and upload failures.
                                listener.onError(1, null, ex);
                            }
                            String errorMessage = ex.getMessage();
                            dto.setUploadErrorMessage(errorMessage);                         
                            publishResults(UPLOAD_FAILED_NOTIFICATION,dto);
                        }
                    }

                    @Override
                    public void onFailure(Exception arg0) {
                        // Here the listener is told before the failure DTO is built. The event
                        // then carries the exception's message as uploadErrorMessage.
                        if(listener!=null){
                             listener.onError(1, null, arg0);
                        }
                        
                        MediaResourceDto dto = new MediaResourceDto();
                        
                        dto.setLocalUrl(fileUrl);                           
                        dto.setMediaType(mediaType);
                        String errorMessage = arg0.getMessage();
                        dto.setUploadErrorMessage(errorMessage);                         
                        publishResults(UPLOAD_FAILED_NOTIFICATION,dto);
                    }
                });

        return true;
    }

    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
      }
    
    /**
     * Both notification types post the DTO itself on the default EventBus, so the event carries no
     * type, only the DTO's fields. Any other type posts nothing.
     */
    private void publishResults(String notificationType,MediaResourceDto obj) {
        if (notificationType.equals(UPLOAD_COMPLETED_NOTIFICATION)) {
            EventBus.getDefault().post(obj);
        }else if (notificationType.equals(UPLOAD_FAILED_NOTIFICATION)) {
            EventBus.getDefault().post(obj);
        }
    }
}
