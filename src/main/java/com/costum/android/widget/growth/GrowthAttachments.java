/*
 * Compound view that shows one moment attachment as an audio button, a video thumbnail with a play
 * overlay, or an image, chosen in setData by media-type prefix. onClick uses the same prefix test:
 * audio toggles or starts AmrPlayer playback for the URL stored in the button tag, video opens
 * VideoPlayPlusActivity, and image only shows a toast. Clicks do anything only when the context is
 * an Activity, and only the three-argument constructor checks for that.
 */
package com.costum.android.widget.growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralanor.amr.AmrPlayer;
import com.bralanor.home.R;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.dto.v2.MomentObjectAttachment;

/**小图*/
public class GrowthAttachments extends LinearLayout implements View.OnClickListener{

    /**
     * Used as both width and height of the image, so thumbnails are square; it stays 0 in the one-
     * and two-argument constructors.
     */
    private int LayoutParamsWidth;
    Activity activity;

    public GrowthAttachments(Context context) {
        super(context);
        initView(context);
    }

    public GrowthAttachments(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GrowthAttachments(Context context, MomentObjectAttachment data, int LayoutParamsWidth) {
        super(context);
        this.LayoutParamsWidth = LayoutParamsWidth;
        // Otherwise activity stays null, which makes onClick return early and passes null to the
        // image loader.
        if(getContext() instanceof  Activity)
        {
            activity = (Activity)getContext();
        }
        // The width must be assigned before initView, because initView calls setImageLayoutParams,
        // which reads it.
        initView(context);
        setData(data);
    }

    private Button audioView;
    // 图片
    private FrameLayout layout;
    private ImageView image;
    private ImageView play; // 是视频则显示播放,图片则隐藏

    private MomentObjectAttachment data;


    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.growth_attachments_layout, this);
        audioView = (Button)this.findViewById(R.id.growth_audio);

        layout = (FrameLayout)this.findViewById(R.id.growth_iv_liner);
        image = (ImageView)this.findViewById(R.id.growth_iv);
        play = (ImageView)this.findViewById(R.id.growth_video_play);

        setImageLayoutParams();
    }

    private void setImageLayoutParams(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParamsWidth, LayoutParamsWidth);
        image.setLayoutParams(layoutParams);
    }

    /**
     * Media types other than audio, video and image, or a null type, leave all parts at their
     * layout defaults; click listeners are attached in every case.
     */
    public void setData(MomentObjectAttachment data){
        this.data = data;
        if(data.getMediaType() != null)
        {
            if(data.getMediaType().startsWith("audio"))
            {
                audioView.setVisibility(VISIBLE);
                // Shows the duration followed by a double-quote mark, so 12 becomes 12"; the URL
                // goes into the tag for onClick to read.
                audioView.setText( data.getDuration() +"\"");
                audioView.setVisibility(View.VISIBLE);
                audioView.setTag(data.getUrl());
            }
            else if(data.getMediaType().startsWith("video"))
            {
                // Video shows its thumbnail, not the video URL, with the play overlay visible.
                String url = data.getThumbnail();
                layout.setVisibility(VISIBLE);
                image.setVisibility(VISIBLE);
                play.setVisibility(View.VISIBLE);
                ImageLoaderUtil.load(activity,url,image);

            }
            else if(data.getMediaType().startsWith("image"))
            {
                String url = data.getUrl();
                layout.setVisibility(VISIBLE);
                image.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
                ImageLoaderUtil.load(activity, url,R.drawable.image_default, image);

            }
        }
        this.setOnClickListener(this);
        audioView.setOnClickListener(this);
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {

        if(activity == null || data.getMediaType() == null)
        {
            return;
        }
        if(data.getMediaType().startsWith("audio"))
        {
            final Button btn =  audioView;
            String ar = (String)btn.getTag();
            // An empty URL in the tag does nothing.
            if(ar.length()>0)
            {
                String playFiles = AmrPlayer.getInstance().getFileName();
                // The condition reduces to playFiles being non-null and equal to this URL; then a
                // tap stops playback if it is playing and replays it otherwise. In any other case
                // it starts fresh playback of this URL, which stops when playback completes.
                if(playFiles != null && (playFiles == null || ar.equals(playFiles)))
                {
                    if(playFiles!= null && ar.equals(playFiles)) {
                        if(AmrPlayer.getInstance().isPlaying())
                        {
                            AmrPlayer.getInstance().stopPlay();
                        }
                        else
                        {
                            AmrPlayer.playAgain();
                        }
                    }
                }
                else
                {
                    AmrPlayer.startPlay(ar,
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(
                                        MediaPlayer mp) {
                                    AmrPlayer.getInstance().stopPlay();
                                }
                            },audioView);
                }


            }

        }
        else if(data.getMediaType().startsWith("video"))
        {
            if(data.getUrl() == null)
            {
                ToastUtils.show(activity, "视频地址错误.");
            }
            else {
                Intent intent =new Intent(activity, VideoPlayPlusActivity.class);
                intent.putExtra("imgUrl", data.getUrl());
                // Request code 13 is returned to the hosting activity's onActivityResult.
                activity.startActivityForResult(intent, 13);
            }
        }
        else if(data.getMediaType().startsWith("image"))
        {
            // Image taps only show a toast; no viewer is opened.
            ToastShow.show(getContext(), "GrowthAttachments 跳转问题");
        }
    }
}
