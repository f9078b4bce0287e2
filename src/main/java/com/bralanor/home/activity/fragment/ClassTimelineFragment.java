/*
 * Shows the timeline of the signed-in user's class by reusing the news timeline screen with its
 * own pager. The pager's next() pulls one or more pages from the service and keeps every non-null
 * item in the shared resources list. It moves lastItemID forward as the cursor and, after each
 * page, rewrites the whole list as JSON to a cache file on external storage. A result with request
 * code 1 and RESULT_OK forces a refresh; any other result goes to the parent.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.core.NoSuchPageException;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.core.ResourcePager;
import com.bralanor.mobile.core.TimelinePager;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.cylavo.dto.v3.TimelineResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

public class ClassTimelineFragment extends NewsTimelineFragment {

	@Override
	@Inject
	protected ResourcePager<TimelineResponseData> createPager() {
		return new TimelinePager() {

			@Override
			public PageIterator<TimelineResponseData> createIterator(
					String lastItemID, int pageSize) {
				// The class id comes from the access token manager for the hosting activity, and
				// the request size is fixed at 20 whatever pageSize is passed.
				String classId = EyeApplication.getInstance().mAccessTokenManager
						.getClassId(getActivity());
				return service.createTimelinesPageIterator(classId, lastItemID,
						20);
			}

			// Writes nothing when external storage is not mounted; write errors are printed and
			// swallowed, so next() never fails because of the cache.
			protected void saveCatch() {
				String str = new Gson().toJson(resources);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File rootPath = new File(
							Environment.getExternalStorageDirectory(),
							"media/bralanor.com");
					File f = null;
					if (!rootPath.isDirectory()) {
						rootPath.mkdirs();
					}
					f = new File(rootPath, "class_cache.json");
					if (f.exists()) {
						f.delete();
					}
					FileOutputStream writer = null;
					try {
						writer = new FileOutputStream(f);
						writer.write(str.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			@Override
			public boolean next() {
				boolean empty = false;
				boolean hasNext = false;

				final PageIterator<TimelineResponseData> iterator = createIterator(
						lastItemID, 20);

				try {
					// Fetches up to count pages in one call, stopping early when the iterator runs
					// out or a page comes back empty.
					for (int i = 0; i < count && iterator.hasNext(); ++i) {

						Collection<TimelineResponseData> eventss = iterator
								.nextData();
						empty = eventss.isEmpty();
						if (empty)
							break;

						for (TimelineResponseData events : eventss) {
							if (events != null) {
								resources.add(events);
							}
						}

						if (eventss.size() <= 0) {
							empty = true;
							lastItemID = null;
						} else
							lastItemID = iterator.getLast();

						// The whole accumulated list, not just this page, is written to the cache
						// after each page.
						saveCatch();
					}

					// After a multi-page first call, page jumps to count and count drops to 1;
					// with count 3, page ends at 4 and each later call adds one page.
					if (count > 1) {
						page = count;
						count = 1;
					}
					++page;

				} catch (NoSuchPageException e) {
					// End of data is recorded but the exception is rethrown so the caller still
					// sees it.
					hasMore = false;
					throw e;
				}
				hasNext = iterator.hasNext();
				if (!hasNext || empty)

					hasMore = false;
				else
					hasMore = true;

				return hasMore;
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			forceRefresh();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void setupBackground(LinearLayout ll) {

		ll.setBackgroundResource(R.drawable.repeat_bg);

	}

}
