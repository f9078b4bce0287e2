/*
 * Shows the square's activities once the host activity exists and reacts to taps on them.
 * onCreateView builds the list and its adapter, onActivityCreated starts GetSquareAsyncTast, and
 * onSuccess swaps in the result. The adapter reads the items field directly, so replacing that
 * field and calling notifyDataSetChanged is how the list updates. A row tap opens the activity's
 * web page, and each row's join button opens the composer.
 */
package com.bralanor.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.ImageLoaderUtil;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.GetSquareAsyncTast;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场: the square's activities (SquareMainActivity; NewContainerActivity type "fragmentsquare"). An activity opens
 * its page, which shows what was sent to it; "参加" opens the composer for the square (a picture and at most 20
 * characters) to take part.
 */
public class BaseFragment extends RoboSherlockFragment implements AsyncTaskCallBack, AdapterView.OnItemClickListener {

	/**
	 * Starts empty so the adapter reports zero rows before the fetch returns. onSuccess replaces
	 * this list object rather than filling it.
	 */
	private List<ChildCareItem> items = new ArrayList<ChildCareItem>();
	private SquareAdapter adapter;
	/**
	 * Doubles as the list's empty view and as the status line: it shows an error message, or the
	 * no-activities text after a load.
	 */
	private TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		ListView list = (ListView) view.findViewById(R.id.square_list);
		empty = (TextView) view.findViewById(R.id.square_empty);
		// The list shows this text view whenever the adapter has no rows.
		list.setEmptyView(empty);
		adapter = new SquareAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are optional here; without them loc is null and the task is given no location.
		double[] loc = getArguments() == null ? null : getArguments().getDoubleArray("loc");
		new GetSquareAsyncTast(getActivity(), loc, "0", "0", this).execute();
	}

	@Override
	public void onSuccess(String tag, Object data) {
		items = ((ChildCareItemsResponse) data).getData();
		// Set only on success, so an empty result reads as no activities rather than as an error.
		// The text is visible only when the new data is empty.
		empty.setText("暂无广场活动");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onException(String tag, String exception) {
		// The callback can arrive after the fragment has left its activity; in that case the text
		// is left as it is.
		if (getActivity() != null) {
			empty.setText(exception);
		}
	}

	@Override
	public void cancel(String tag) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes items directly, matching getItemId, which returns the position.
		ChildCareItem item = items.get(position);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("weburl", item.getLink());
		intent.putExtra("title", item.getTitle());
		intent.putExtra("permission", "0");
		startActivity(intent);
	}

	/** Opens the composer for the square's activity. */
	private void join(ChildCareItem item) {
		Intent intent = new Intent(getActivity(), FeedActivity.class);
		intent.putExtra("isSquare", true);
		intent.putExtra("stream", item.getID());
		startActivity(intent);
	}

	private class SquareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is given. Every field below is
			// set again so that a reused row shows no stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.square_item, parent, false);
			}
			final ChildCareItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.square_item_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.square_item_excerpt)).setText(item.getExcerpt());
			ImageLoaderUtil.load(getActivity(), item.getImage(), R.drawable.image_default,
					(ImageView) convertView.findViewById(R.id.square_item_image));
			// A new listener is set on each bind so that a recycled row's button joins the item it
			// now shows.
			convertView.findViewById(R.id.square_item_join).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					join(item);
				}
			});
			return convertView;
		}
	}
}
