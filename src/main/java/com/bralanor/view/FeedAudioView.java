/*
 * Holds one recorded audio clip in a feed editor: shows its duration on a play button, uploads the
 * file through UpLoadQingNiuUtil and reports the result through LoadAudioInterface. initViews
 * creates the media entity and attachment list, init sets the upload media type and listener, and
 * onActivityResult starts each upload with a listener that drives the progress bar, retries
 * through onFinish after an unauthorized error, and on success stores the uploaded resource and
 * unlocks the entity. A tap plays or stops the local file with AmrPlayer, and a long press deletes
 * it after confirmation and hides the view.
 */
package com.bralanor.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralanor.amr.AmrPlayer;
import com.bralanor.home.R;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.cylavo.DataListener;
import com.cylavo.dto.v2.MediaEntity;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.network.sync.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedAudioView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, UpLoadQingNiuUtil.GetTokenCallBack{

    private Button playButton;
    private ProgressBar uploadProgress;

    public FeedAudioView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    public FeedAudioView(Context context){
        super(context);
        initViews();
    }

    DataListener uploadListener;
    List<MediaResourceDto> attachments;

    /**
     * 封装录音组件文件
     */
    private MediaEntity mediaEntity;
    private Activity activity;

    public void init(String qiniuMediaType, LoadAudioInterface listener){
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            loadListener = listener;
        }
        mediaEntity.setQiniuMediaType(qiniuMediaType);
    }

    public void onActivityResult(String outPath, final String timeStr){
        playButton.setText(timeStr);
        // Each new recording replaces the previous one: the entity is cleaned, attachments emptied
        // and the lock set, so isFinishLoad reports false until the upload succeeds or fails
        // without an authorization problem.
        mediaEntity.clean();
        attachments.clear();
        mediaEntity.setLocalUrl(outPath);
        mediaEntity.setLock(true);

        // The listener is kept in a field so onFinish can retry the upload with it.
        uploadListener = new DataListener() {
            @Override
            public void onPrepare() {
                uploadProgress.setVisibility(View.VISIBLE);
                uploadProgress.setProgress(0);
            }

            @Override
            public void onProgress(int progress,
                                   int total) {
                uploadProgress.setVisibility(View.VISIBLE);
                // A final report where progress equals total is skipped; for example 40 of 100
                // sets the bar to 40/100, but 100 of 100 changes nothing, and onComplete later
                // sets 10 of 10.
                if (progress != total) {
                    uploadProgress.setProgress(progress);
                    uploadProgress.setMax(total);
                }
            }

            @Override
            public void onProgress(int progress,
                                   int total,
                                   String description) {
                uploadProgress.setVisibility(View.VISIBLE);
                if (progress != total) {
                    uploadProgress.setProgress(progress);
                    uploadProgress.setMax(total);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCompleting(Object description) {
            }

            @Override
            public void onError(int errorCode,
                                Throwable exception,
                                Object description) {
                // The message comes from description, not from the exception parameter.
                Exception e = description instanceof Exception ? (Exception) description : null;
                // An unauthorized message registers this view for a new token and leaves the
                // entity locked without telling loadListener; onFinish retries when a token
                // arrives.
                if (e != null && e.getMessage() != null && e.getMessage().contains("unauthorized")) {
                    UpLoadQingNiuUtil.getInstance(FeedAudioView.this.getContext()).addTokenCallBack(FeedAudioView.this);
                } else {
                    // Any other error shows the message if there is one, unlocks the entity and
                    // reports failure, even when description holds no exception.
                    if (e != null && e.getMessage() != null) {
                        Toast.makeText(activity, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                    mediaEntity.setLock(false);
                    if (loadListener != null) {
                        loadListener.onLoadAudioFinish(false, mediaEntity);
                    }
                    if (e != null) {
                        LogUtil.upLoadLogE(activity, "load audio fail", e.getStackTrace(), e.getClass().getSimpleName().toString(), FeedAudioView.this.getClass().getSimpleName(), "onActivityResult");
                    }
                }

            }

            @Override
            public void onComplete(Object description) {
                LogUtil.debug("vido onComplete ;"+System.currentTimeMillis()/1000);
                uploadProgress.setVisibility(View.VISIBLE);
                uploadProgress.setProgress(10);
                uploadProgress.setMax(10);
                // description is expected to be the uploaded MediaResourceDto; a different type
                // throws ClassCastException here.
                MediaResourceDto dto = (MediaResourceDto) description;
                String timeStr = playButton.getText().toString();
                // The duration is the button text up to its first double quote, so 12" becomes 12;
                // text without a quote is used whole.
                if (timeStr.contains("\"")) {
                    timeStr = timeStr.substring(0, timeStr.indexOf("\""));
                }
                // Every completed upload here is tagged as AMR audio.
                dto.setMediaType("audio/amr");
                dto.setDuration(timeStr);
                attachments.add(dto);

                mediaEntity.setLocalUrl(dto.getLocalUrl());
                mediaEntity.setUploadStatus(true);
                mediaEntity.setLock(false);

                if (dto.getMediaType().contains("image")) {
                    mediaEntity.setQiniuMediaType("image");
                } else if (dto.getMediaType().contains("video")) {
                    mediaEntity.setQiniuMediaType("video");
                } else if (dto.getMediaType().contains("audio")) {
                    mediaEntity.setQiniuMediaType("audio");
                }
                // The entity gets the remote url and size before the listener is told of success,
                // and getPath reads this remote url from then on.
                mediaEntity.setWidth(dto.getWidth());
                mediaEntity.setHeight(dto.getHeight());
                mediaEntity.setRemoteUrl(dto.getUrl());
                if(loadListener != null){
                    loadListener.onLoadAudioFinish(true, mediaEntity);
                }
            }
        };
        UpLoadQingNiuUtil.uploadMedia(activity, mediaEntity, uploadListener);
    }

    /**
     * <p>录音上传结束的回调</p>
     */
    public interface LoadAudioInterface{
        public void onLoadAudioFinish(boolean isSuces, MediaEntity mediaEntity);
    }

    private LoadAudioInterface loadListener;

    private void initViews(){
        // activity stays null when the view is built from a context that is not an Activity;
        // toasts and uploads pass it as is.
        if (getContext() instanceof Activity) {
            this.activity = (Activity) getContext();
        }
        mediaEntity = new MediaEntity();
        attachments = new ArrayList<>();
        LayoutInflater.from(getContext()).inflate(R.layout.feed_audio_layout, this);
        playButton = (Button) findViewById(R.id.audio_paly);
        playButton.setOnClickListener(this);
        playButton.setOnLongClickListener(this);
        uploadProgress = (ProgressBar) findViewById(R.id.upload_audio_progress);
    }

    @Override
    public void onClick(View v){
        final Button b = (Button) v;

        String path = mediaEntity.getLocalUrl();
        // An empty local path means no recording, so the tap does nothing.
        if (path.length() <= 0) {
            return;
        }
        String lastPath = AmrPlayer.getInstance().getFileName();
        // When AmrPlayer already holds this file, the tap toggles: it stops playback or plays the
        // same file again.
        if (lastPath != null && path.equals(lastPath)) {
            if (lastPath != null && path.equals(lastPath)) {
                if (AmrPlayer.getInstance().isPlaying()) {
                    AmrPlayer.getInstance().stopPlay();
                } else {
                    AmrPlayer.playAgain();
                }
            }
            return;
        }

        // Otherwise a new playback starts for this path with the button passed to the player, and
        // playback is stopped when it completes.
        AmrPlayer.startPlay(path,
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp){
                    AmrPlayer.getInstance().stopPlay();
                }
            }, b);

    }

    @Override
    public boolean onLongClick(View v){

        // Confirming deletes the local file when a path is set and hides the view; attachments and
        // the remote url stay as they are, so isEmpty and getPath still reflect the upload.
        DialogUtil.showSelectDailog(
            getContext(),
            null,
            "你确定删除此录音吗？",
                "确定",
        new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                String path = mediaEntity.getLocalUrl();
                if (!TextUtils.isEmpty(path)) {
                    deleteFile(new File(path));
                }
                setVisibility(View.GONE);
            }
        }
        );
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    public String getPath(){
        return mediaEntity.getRemoteUrl();
    }

    public boolean isEmpty(){
        // True until an upload completes and adds its resource.
        return attachments.size() <= 0;
    }

    public boolean isFinishLoad(){
        /**
         *解锁动作 表示结束加载
         */
        return !mediaEntity.isLock();
    }

    public List<MediaResourceDto> getAttachments(){
        return attachments;
    }

    @Override
    public void onFinish(String token){
        // A null token means no retry, so the entity stays locked and isFinishLoad keeps returning
        // false.
        if (token != null) {
            UpLoadQingNiuUtil.uploadMedia(activity, mediaEntity, uploadListener);
        }
    }

    public static void deleteFile(File file){
        // Nothing is deleted unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
            if (file.exists()) {// 判断文件是否存在
                if (file.isFile()) {// 判断是否是文件
                    file.delete();// 删除文件
                } else if (file.isDirectory()) {// 否则如果它是一个目录
                    File files[] = file.listFiles();// 声明目录下所有的文件 files[];
                    // A directory is emptied recursively before it is deleted itself.
                    for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                        deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                    }
                }
                file.delete();// 删除文件夹
            }
        }
    }
}
