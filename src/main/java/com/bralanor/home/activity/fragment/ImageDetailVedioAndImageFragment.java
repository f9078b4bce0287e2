/*
 * Shows one photo-wall item full screen with gesture zoom, and for a video, a play button that
 * opens the video player. newInstance stores the item in the arguments, onCreate reads it back,
 * and onCreateView loads the image and sets the button's visibility. onDestroyView then drops the
 * drawable.
 */
package com.bralanor.home.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralanor.home.R;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.dto.v2.PhotosWallObject;
import com.tweetlanes.android.widget.gestureimageview.GestureImageView;

import java.io.Serializable;

public class ImageDetailVedioAndImageFragment extends Fragment implements View.OnClickListener {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private PhotosWallObject obj;
    private GestureImageView mImageView;

    /**
     * Passing the item through the arguments Bundle, not a field, lets it come back when Android
     * recreates the fragment.
     */
    public static ImageDetailVedioAndImageFragment newInstance(PhotosWallObject obj) {

        final ImageDetailVedioAndImageFragment f = new ImageDetailVedioAndImageFragment();

        final Bundle args = new Bundle();
        args.putSerializable(IMAGE_DATA_EXTRA, obj);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailVedioAndImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Serializable ser = getArguments().getSerializable(IMAGE_DATA_EXTRA);
            if (ser != null) {
                // Any other stored type leaves obj null, and onCreateView then returns a blank
                // layout.
                if (ser instanceof PhotosWallObject) {
                    obj = (PhotosWallObject) ser;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        v = inflater.inflate(R.layout.home_image_detail_fragment, container, false);
        // With no item, the layout is returned with no image loaded and no click handling.
        if (obj!=null) {
            mImageView = (GestureImageView) v.findViewById(R.id.imageView);
            // videos show their thumbnail, images their full url
            String url="";
            if ("video".equals(obj.getMediaType())) {
                url=obj.getThumbnail();
            }else {
                url=obj.getUrl();
            }
            // A null thumbnail or URL becomes an empty string before loading.
            ImageLoaderUtil.load(getActivity(), url==null?"":url, mImageView);
            v.findViewById(R.id.video_play).setOnClickListener(this);
            // The button shows only when the type equals "video" exactly, while onClick accepts
            // any type that contains "video".
            if ("video".equals(obj.getMediaType())==false) {
                v.findViewById(R.id.video_play).setVisibility(View.GONE);
            }else {
                v.findViewById(R.id.video_play).setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the drawable when the view goes away, so the bitmap is not kept by a fragment
        // that outlives its view.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (obj!=null&&obj.getMediaType()!=null&&obj.getMediaType().contains("video")) {
            Intent intent = new Intent(getActivity(), VideoPlayPlusActivity.class);
    
            // Passes the full media URL, not the thumbnail shown in the image view.
            intent.putExtra("imgUrl", obj.getUrl());
            startActivity(intent);
        }
    }
}
