package com.bralanor.mobile.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralanor.mobile.core.ResourcePager;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List fragment over a {@link ResourcePager}: loads the first page when created, the next page when the list is
 * scrolled to its end, and everything again on {@link #forceRefresh()}. While the list scrolls, a label shows the
 * date of the first visible row ({@link #clockDateTime(ListView, int)}).
 *
 * @param <E> type of the items
 */
public abstract class PagedItemFragment<E> extends RoboSherlockFragment {

	/** Pager loading the items. */
	protected ResourcePager<E> pager;

	/** The list of items. */
	protected ListView listView;

	private LinearLayout progressView;

	private TextView progressText;

	private View footerView;

	private TextView clockView;

	private SingleTypeAdapter<E> adapter;

	private PageTask task;

	private static final int NEXT = 0, CLEAR = 1, RESET = 2;

	/**
	 * @return a new pager for the items of this list
	 */
	protected abstract ResourcePager<E> createPager();

	/**
	 * @return an adapter showing the given items
	 */
	protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

	/**
	 * @return string resource shown while the first page loads
	 */
	protected abstract int getLoadingMessage();

	/**
	 * @return string resource shown when loading fails
	 */
	protected abstract int getErrorMessage(Exception exception);

	/**
	 * Called when a row is clicked.
	 */
	public abstract void onListItemClick(ListView l, View v, int position, long id);

	/**
	 * @return the date of the row at the position, or null if it has none
	 */
	public abstract Date clockDateTime(ListView listView, int position);

	/**
	 * Sets the background of the layout holding the list.
	 */
	protected abstract void setupBackground(LinearLayout layout);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		FrameLayout frame = new FrameLayout(getActivity());
		root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		listView = new ListView(getActivity());
		listView.setCacheColorHint(Color.TRANSPARENT);
		frame.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		progressView = new LinearLayout(getActivity());
		progressView.setOrientation(LinearLayout.VERTICAL);
		progressView.setGravity(Gravity.CENTER);
		progressView.addView(new ProgressBar(getActivity()));
		progressText = new TextView(getActivity());
		progressText.setGravity(Gravity.CENTER);
		progressView.addView(progressText);
		frame.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		clockView = new TextView(getActivity());
		clockView.setBackgroundColor(0x99000000);
		clockView.setTextColor(Color.WHITE);
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		clockView.setPadding(padding, padding / 2, padding, padding / 2);
		clockView.setVisibility(View.GONE);
		frame.addView(clockView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		FrameLayout footer = new FrameLayout(getActivity());
		ProgressBar footerProgress = new ProgressBar(getActivity());
		footer.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		footerView = footer;
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView, null, false);

		setupBackground(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				onListItemClick(listView, row, position, id);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					clockView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				showClock(firstVisibleItem);
				if (pager != null && pager.hasMore() && task == null && adapter != null
						&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1) {
					footerView.setVisibility(View.VISIBLE);
					load(NEXT);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pager = createPager();
		showProgress(true);
		load(NEXT);
	}

	@Override
	public void onDestroyView() {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		adapter = null;
		super.onDestroyView();
	}

	/**
	 * Reloads as many pages as are shown.
	 */
	public void forceRefresh() {
		if (pager == null) {
			return;
		}
		cancel();
		load(CLEAR);
	}

	/**
	 * Shows the progress and reloads the first page.
	 */
	public void refreshWithProgress() {
		if (pager == null) {
			return;
		}
		cancel();
		showProgress(true);
		load(RESET);
	}

	private void cancel() {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
	}

	private void load(int mode) {
		task = new PageTask(mode);
		task.execute();
	}

	private void showProgress(boolean show) {
		if (progressView == null) {
			return;
		}
		if (show) {
			progressText.setText(getLoadingMessage());
		}
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		listView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showClock(int position) {
		if (listView == null || adapter == null || position >= adapter.getCount()) {
			return;
		}
		Date date = clockDateTime(listView, position);
		if (date == null) {
			clockView.setVisibility(View.GONE);
		} else {
			clockView.setText(DateFormat.format("yyyy-MM-dd kk:mm", date));
			clockView.setVisibility(View.VISIBLE);
		}
	}

	private void onPageLoaded(Exception error) {
		task = null;
		if (listView == null || getActivity() == null) {
			return;
		}
		footerView.setVisibility(View.GONE);
		showProgress(false);
		if (error != null) {
			Toast.makeText(getActivity(), getErrorMessage(error), Toast.LENGTH_LONG).show();
		}
		List<E> items = new ArrayList<E>(pager.getResources());
		if (adapter == null) {
			adapter = createAdapter(items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
		}
	}

	/**
	 * Loads the next page in the background, after clearing or resetting the pager if asked. Tasks run one after
	 * the other (AsyncTask's serial executor), so only one touches the pager at a time.
	 */
	private class PageTask extends AsyncTask<Void, Void, Exception> {

		private final int mode;

		PageTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				if (mode == CLEAR) {
					pager.clear();
				} else if (mode == RESET) {
					pager.reset();
				}
				pager.next();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (task == this) {
				onPageLoaded(error);
			}
		}
	}
}
