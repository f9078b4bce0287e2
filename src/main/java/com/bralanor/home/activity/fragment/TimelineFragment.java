/*
 * Abstract base for paged lists of TimelineResponseData items. It supplies the loading and error
 * strings, and injects the image loaders and the timeline service for subclasses. A tap opens
 * TopicDetailActivity with the tapped item. clockDateTime turns an item's published time into a
 * Date for the list.
 */
package com.bralanor.home.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralanor.TimelineService;
import com.bralanor.home.R;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.mobile.ui.PagedItemFragment;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.BackgroundLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.inject.Inject;
import com.cylavo.dto.v2.User;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract class to display a list of {@link TimelineResponseData}
 */
public abstract class TimelineFragment extends
        PagedItemFragment<TimelineResponseData> {

    /**
     * Avatar image loader
     */
    @Inject
    protected AvatarLoader avatars;

    /**
     * Background image loader
     */
    @Inject
    protected BackgroundLoader backgroundLoader;

    /**
     * Thumbnail image loader
     */
    @Inject
    protected ThumbnailLoader thumbnailLoader;

    /**
     * HTTP image getter
     */
    @Inject
    protected HttpImageGetter imageGetter;

    /**
     * Timeline service
     */
    @Inject
    protected TimelineService service;

    /**
     * Both messages are fixed: the exception passed to getErrorMessage does not change which
     * string is returned.
     */
    @Override
    protected int getLoadingMessage() {
        return R.string.loading_news;
    }

    @Override
    protected int getErrorMessage(final Exception exception) {
        return R.string.error_news_load;
    }

    @Override
    protected SingleTypeAdapter<TimelineResponseData> createAdapter(
            List<TimelineResponseData> items) {
        TimelineResponseData[] data = new TimelineResponseData[items.size()];
        data = items.toArray(data);
        return null;
    }

    static final int VIEW_TOPIC = 5, SHOW_LOCATION = 98;

    /**
     * A null media type, or one starting with "location", ends the tap with no navigation. Any
     * other item is passed as the "moment" extra under request code 997, and the slide animation
     * is applied after the screen starts.
     */
    @Override
    public void onListItemClick(final ListView l, final View v,
            final int position, final long id) {

    	TimelineResponseData moment = (TimelineResponseData) l
                .getItemAtPosition(position);
    	
    	String mediaType = moment.getObject().getMediaType();
    	if(mediaType == null || mediaType.startsWith("location")) {
    		return;
    	}

        final Intent i = new Intent(v.getContext(), TopicDetailActivity.class);
        i.putExtra("moment", moment);
        startActivityForResult(i, 997);
        getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
                R.anim.nux_slide_out_right);
    }

    /**
     * Always returns false; no user screen is opened here.
     */
    protected boolean viewUser(User user) {
        return false;
    }

	/**
	 * published is treated as seconds and multiplied by 1000 to get milliseconds, so 60 becomes
	 * 60000 ms. A null item or a missing published value gives null.
	 */
	@Override
	public Date clockDateTime(ListView mListView, int position) {
		TimelineResponseData event = (TimelineResponseData) mListView.getItemAtPosition(position);
		Date date = null;
		if (event != null && event.getPublished() != null) {
			Long mills = Long.valueOf(event.getPublished());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mills * 1000);
			date = cal.getTime();
		}
		return date;
	}
    
}
