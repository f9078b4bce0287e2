package com.bralanor.home.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.adapter.NewMessageAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.costum.android.widget.AutoListView;
import com.cylavo.dto.v3.NewMessageEntity;
import com.cylavo.dto.v3.NewMessageResponseEntity;
import com.cylavo.network.V3Api;
import com.cylavo.network.sync.log.LogUtil;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's new messages (NewContainerActivity type "message"), newest first: a page at a time, the next page
 * when the list is scrolled to its end, all again on pull to refresh.
 */
public class FragmentNewMessage extends RoboSherlockFragment {

	static final int PAGE_SIZE = 20;

	private AutoListView listView;
	private TextView emptyView;
	private NewMessageAdapter adapter;
	private final List<NewMessageEntity> messages = new ArrayList<NewMessageEntity>();
	/** The _lastId of the last page shown; "" before the first. */
	private String lastId = "";
	private LoadTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (AutoListView) getView().findViewById(android.R.id.list);
		emptyView = (TextView) getView().findViewById(android.R.id.empty);
		adapter = new NewMessageAdapter(getActivity().getApplicationContext(), getActivity(), messages);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setLoadEnable(false);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(true);
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				load(false);
			}
		});
		load(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			task.cancel(true);
		}
	}

	/** Loads the first page (again), or the page after the last one shown. */
	private void load(boolean first) {
		if (!NetworkHelper.isNetworkAvailable(getActivity(), true)) {
			listView.onRefreshComplete();
			listView.onLoadComplete();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new LoadTask(first);
		task.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, NewMessageResponseEntity> {

		private final boolean first;
		private final String last;

		LoadTask(boolean first) {
			this.first = first;
			this.last = first ? "" : lastId;
		}

		@Override
		protected NewMessageResponseEntity doInBackground(Void... params) {
			String body = null;
			try {
				body = V3Api.getNewMessages(EyeApplication.getInstance().getAccessToken(), last, PAGE_SIZE);
				return new Gson().fromJson(body, NewMessageResponseEntity.class);
			} catch (Exception e) {
				LogUtil.LogE("FragmentNewMessage", "body=" + body, e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(NewMessageResponseEntity page) {
			if (getActivity() == null || listView == null) {
				return;
			}
			listView.onRefreshComplete();
			listView.onLoadComplete();
			if (page == null || page.getData() == null) {
				emptyView.setText(R.string.new_message_failed);
				return;
			}
			if (first) {
				messages.clear();
			}
			messages.addAll(page.getData());
			lastId = page.get_lastId() == null ? "" : page.get_lastId();
			// a full page may have more after it
			listView.setLoadEnable(page.getData().size() >= PAGE_SIZE && messages.size() < page.get_total());
			emptyView.setText(R.string.new_message_empty);
			adapter.notifyDataSetChanged();
		}
	}
}
