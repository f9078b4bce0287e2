/*
 * Shows the feed of a user through a custom TimelinePager. The pager pages the inherited org's
 * timeline 20 items at a time and refreshes the list when a child screen started with request code
 * 1 returns RESULT_OK.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bralanor.mobile.core.NoSuchPageException;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.core.ResourcePager;
import com.bralanor.mobile.core.TimelinePager;
import com.google.inject.Inject;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.Collection;

/**
 * Fragment to display the feed for a user
 * 
 */
public class UserTimelineFragment extends NewsTimelineFragment {

    @Override
    @Inject
    protected ResourcePager<TimelineResponseData> createPager() {
        return new TimelinePager() {

            @Override
            public PageIterator<TimelineResponseData> createIterator(final String lastItemId, final int pageSize) {
                // The pageSize argument is ignored; every request asks for 20 items.
                return service.createTimelinesPageIterator(String.valueOf(org),
                        lastItemId, 20);
            }

			/**
			 * Loads up to count pages following the last loaded item
			 * @return whether more items can be loaded
			 */
			@Override
			public boolean next() {
				// Loads up to count pages after lastItemID, adds the non-null items to resources,
				// and moves lastItemID to the iterator's last id after each page.
				PageIterator<TimelineResponseData> iterator = createIterator(lastItemID,
						20);
				int size = 0;
				int index = 0;
				
				boolean isEmpty = false;
				boolean failed = false;

				while (index < count && iterator.hasNext()) {
					try {
						final Collection<TimelineResponseData> newItems = iterator.nextData();
						isEmpty = newItems.isEmpty();
						
						// An empty page stops the loop and sets isEmpty, so hasMore comes out
						// false.
						if (isEmpty) {
							break;
						}
						
						for (TimelineResponseData tms : newItems) {
							if( tms != null ) {
								resources.add(tms);
							}
						}
						
						size = newItems.size();
						if(size > 0) {
							lastItemID = iterator.getLast();
						} else {
							isEmpty = true;
							lastItemID = null;
						}
						
					} catch (NoSuchPageException e) {
						hasMore = false;
						failed = true;
						throw e;
					} 
					
					index++;
				}

				// page bookkeeping is skipped when loading failed
				if (!failed) {
					// After a first load of several pages, page jumps to count and count drops to
					// 1. For example, count 3 leaves page 4 and count 1, and later calls add one
					// page each.
					if (count > 1) {
						page = count;
						count = 1;
					}
					page++;
				}
				
				// More pages exist only if the iterator still has pages and the last page was not
				// empty.
				hasMore = iterator.hasNext() && !isEmpty;
				return hasMore;
			}
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK forces a full refresh; every other result goes to the
        // superclass.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode){
            forceRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	@Override
	protected void setupBackground(LinearLayout vBox) {
	}
}
