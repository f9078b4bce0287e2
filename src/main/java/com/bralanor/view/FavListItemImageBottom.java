/*
 * Binds the bottom action bar of a timeline item: counts for comments, likes, views and audio or
 * video plays, plus share, reply and like actions. The layout is inflated by initView from the
 * attribute-taking constructors; setParams stores the circle and moment ids used when replying,
 * initData attaches the data and activity and sets the review and like listeners, and
 * setupComments fills the counts. Clicks route through onClick: share builds a share link, reply
 * opens FeedActivity for a result, and like runs LikeMomentTask, which posts the like off the main
 * thread and then updates the icon, counts and data on success.
 */
package com.bralanor.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.childcare.UmengShareUtil;
import com.bralanor.home.R;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.mobile.ui.RecyclingImageView;
import com.bralanor.mobile.util.CommonHelper;
import com.bralanor.mobile.util.NetworkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.MomentDetail;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.pay.util.ToastViewUtil;

public class FavListItemImageBottom extends FrameLayout implements View.OnClickListener {
    private LinearLayout reviewLayout;
    private LinearLayout likeLayout;
    private TextView likeCountText;
    private TextView commentsCountText;
    private TextView viewsCountText;
    private TextView playCountText;
    private TextView playVideoCountText;

    private RecyclingImageView likeImage;
    private RecyclingImageView commentsImage;
    private RecyclingImageView viewImage;
    private RecyclingImageView shareImage;
    private RecyclingImageView playImage;
    private RecyclingImageView playVideoImage;

    public FavListItemImageBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * This constructor does not call initView, so the child view fields stay null and initData and
     * setupComments need one of the other constructors.
     */
    public FavListItemImageBottom(Context context) {
        super(context);
    }

    public FavListItemImageBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private TimelineResponseData timelineData;
    private Activity activity;
    private String momentId;
    private String circleId;
    private String circleName;
    private String extra;

    private boolean showTarget;

    ApiWebServiceClientImpl apiClient;

    /**
     * Same as the five-argument form with showTarget false.
     */
    public void setParams(String momentId,String circleId,String circleName,String extra){
        setParams(momentId,circleId,circleName,extra,false);
    }
    
    public void setParams(String momentId, String circleId,String circleName,String extra,boolean showTarget) {
        this.momentId = momentId;
        this.circleId = circleId;
        this.circleName = circleName;
        this.extra = extra;
        this.showTarget = showTarget;
    }

    public void initView() {
        // attachToRoot true makes this view the parent of the inflated children. Only the share
        // button gets its listener here; review and like listeners wait for initData.
        LayoutInflater.from(getContext()).inflate(R.layout.fav_listitem_image_bottom, this,true);
        reviewLayout = (LinearLayout) findViewById(R.id.fav_listitem_image_top_review);
        likeLayout = (LinearLayout) findViewById(R.id.fav_listitem_image_top_like);
        
        commentsCountText = (TextView) findViewById(R.id.moment_action_comments_txt_num);
        likeCountText = (TextView) findViewById(R.id.moment_action_like_txt_num);
        viewsCountText = (TextView) findViewById(R.id.moment_action_view_txt_num);

        commentsImage = (RecyclingImageView) findViewById(R.id.moment_action_comments_img);
        likeImage = (RecyclingImageView) findViewById(R.id.moment_action_like_img);
        viewImage = (RecyclingImageView) findViewById(R.id.moment_action_view_img);
        
        shareImage = (RecyclingImageView) findViewById(R.id.moment_action_share_img);
        shareImage.setOnClickListener(this);
        
        playImage = (RecyclingImageView) findViewById(R.id.moment_action_play_img);
        playCountText = (TextView) findViewById(R.id.moment_action_play_txt_num);

        playVideoImage = (RecyclingImageView) findViewById(R.id.moment_action_play_video_img);
        playVideoCountText = (TextView) findViewById(R.id.moment_action_play_video_txt_num);

    }

    /**
     * Must run after initView and before any click, since onClick and the like task read
     * timelineData and activity. A moment already liked gets no like listener, so it cannot be
     * liked twice from this view.
     */
    public void initData(TimelineResponseData data, Activity activity) {
        this.timelineData = data;
        this.activity = activity;

        reviewLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(data.isLiked() ? null : this);

        if (data.isLiked()) {
            likeImage.setImageResource(R.drawable.btn_good_click);
        } else {
            likeImage.setImageResource(R.drawable.moment_action_like);
        }

    }

    public void setupComments(TimelineResponseData data) {
        // When the object or its media type is null nothing here changes, so the views keep what
        // they showed before.
        if (data.getObject() != null && data.getObject().getMediaType() != null) {
            commentsImage.setVisibility(View.VISIBLE);
            commentsCountText.setVisibility(View.VISIBLE);
            commentsCountText.setText(String.valueOf(data.getObject().getComments()));
            
            likeImage.setVisibility(View.VISIBLE);
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(String.valueOf(data.getObject().getLikes()));
            
            viewImage.setVisibility(View.VISIBLE);
            viewsCountText.setVisibility(View.VISIBLE);
            viewsCountText.setText(String.valueOf(data.getObject().getViews()));
            
            // Both play rows show the same getPlay value and are chosen by prefix: "audio/amr"
            // shows the audio row and hides the video row, while "image" hides both.
            if (data.getObject().getMediaType().startsWith("audio")) {
                playImage.setVisibility(View.VISIBLE);
                playCountText.setVisibility(View.VISIBLE);
                playCountText.setText(String.valueOf(data.getObject().getPlay()));
            } else {
                playImage.setVisibility(View.GONE);
                playCountText.setVisibility(View.GONE);
            }
            if (data.getObject().getMediaType().startsWith("video")) {
                playVideoImage.setVisibility(View.VISIBLE);
                playVideoCountText.setVisibility(View.VISIBLE);
                playVideoCountText.setText(String.valueOf(data.getObject().getPlay()));
            } else {
                playVideoImage.setVisibility(View.GONE);
                playVideoCountText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.moment_action_share_img:
            shareMoment();
            break;
        case R.id.fav_listitem_image_top_review:
            // Review extras carry the timeline id as moment_id and the stored momentId as id, plus
            // the circle values from setParams.
            Intent intent = new Intent(this.activity, FeedActivity.class);
            intent.putExtra("moment_type", "reply");
            intent.putExtra("moment_id", timelineData.getId());
            intent.putExtra("circleId", circleId);
            intent.putExtra("circleName",circleName);
            intent.putExtra("showTarget",showTarget);
            intent.putExtra("id", momentId);
            // Request code 10 returns the result to the activity's onActivityResult.
            activity.startActivityForResult(intent, 10);

            break;
        case R.id.fav_listitem_image_top_like:
            likeMoment();
            break;
        default:
            break;
        }
    }

    private void noop() {
    }

    private void shareMoment() {
        UmengShareUtil.getInstance().setShareActor(this.activity, timelineData.getActor().getId(), timelineData.getActor().getDisplayName(), timelineData.getObject().getTitle(), timelineData.getObject().getContent());
        String type = timelineData.getObject().getMediaType();
        String link = timelineData.getObject().getUrl();
        // Only a media type exactly equal to "image" uses the object url as the picture; anything
        // else, including null, uses the thumbnail.
        String pic = "image".equals(type)?timelineData.getObject().getUrl():timelineData.getObject().getThumbnail();// 不是图片时取缩略图
        // A null url falls back to a fixed share address and a null picture to the actor's
        // picture.
        link = link == null ? "www.share-link.example" : link;
        pic = pic == null ? timelineData.getActor().getPic() : pic;
        UmengShareUtil.getInstance().timeLinerCreatShareLink(this.activity, timelineData.getId(), link, pic, type);
    }

    private void likeMoment() {
        // The task starts only when NetworkHelper reports a connection.
        if (NetworkHelper.isNetworkAvailable(this.getContext(), true)) {
            new LikeMomentTask().execute();
        }

    }

    class LikeMomentTask extends AsyncTask<Void, Void, Object> {
        /**
         * The dialog is created in onPreExecute on the main thread and dismissed at the end of
         * onLikeResult, whatever the result.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until the request ends.
            progressDialog = new ProgressDialog(FavListItemImageBottom.this.activity);
            progressDialog.setTitle("努力加载中...");
            progressDialog.setMessage("请稍候.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return requestLike(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns Object, so the result is cast back; a null result stays null.
            onLikeResult((MomentDetail) result);
        }

        protected void onLikeResult(MomentDetail result) {
            // The toast helper gets the result first, even when it is null.
            ToastViewUtil.toastView(activity, result);
            if (result != null && result.get_metadata().isSucessful()) {
                likeLayout.setOnClickListener(null);
                likeImage.setImageResource(R.drawable.btn_good_click);
                // Counts are parsed back from the text views, so they must hold plain integers as
                // written by setupComments; a count of 7 becomes 8.
                int num = Integer.valueOf(likeCountText.getText().toString()).intValue();
                num++;
                likeCountText.setText("" + num);
                
                // Writing the new count and liked flag into timelineData keeps them when the item
                // is bound again with the same data.
                timelineData.getObject().setLikes(String.valueOf(num));
                timelineData.setLiked(true);
                
                int views = Integer.valueOf(viewsCountText.getText().toString()).intValue();
                // The view count shown also goes up by one after a successful like.
                viewsCountText.setText(String.valueOf(views+1));
                
                
            } else if (result == null) {
                // A non-null but unsuccessful result gets no message here beyond the toast.
                CommonHelper.display(activity, "访问服务器失败");
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        protected MomentDetail requestLike(Void... params) {
            // The client is created on first use and then reused through the apiClient field.
            if (apiClient == null) {
                apiClient = new ApiWebServiceClientImpl();
            }
            Gson gson = new Gson();
            try {
                // Any exception from the request or the JSON parsing yields null, which
                // onLikeResult reports as a server failure.
                return gson.fromJson(apiClient.likeMoment(timelineData.getId()), new TypeToken<MomentDetail>() {
                }.getType());
            } catch (Exception e) {
                return null;
            }

        }

    }

}
