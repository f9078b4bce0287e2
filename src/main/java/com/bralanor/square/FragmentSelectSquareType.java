/*
 * Fetches the square's activities for the location in the arguments and lists their titles in a
 * ListView built in code. The types list holds the fetched items in the same order as the
 * adapter's titles, so a tapped position maps straight back to its activity. Picking one starts
 * SquareMainActivity with that activity and this fragment's photo arguments, then closes the host.
 */
package com.bralanor.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralanor.utils.ToastShow;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.GetSquareAsyncTast;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择广场发布类型: lists the square's activities (NewContainerActivity type "fragmentselectsquaretype", opened by the
 * photo viewer's "发送到广场" with the photo in "key" and its moment in "id"). The one picked opens the square's
 * screen with the photo.
 */
public class FragmentSelectSquareType extends RoboSherlockFragment implements AsyncTaskCallBack,
		AdapterView.OnItemClickListener {

	/**
	 * Kept parallel to the adapter: index i holds the activity whose title is row i.
	 */
	private List<ChildCareItem> types = new ArrayList<ChildCareItem>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Backed by a new empty list so that clear and add can change it later.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike BaseFragment, this needs arguments; getArguments() has to be non-null here and
		// again in onItemClick.
		new GetSquareAsyncTast(getActivity(), getArguments().getDoubleArray("loc"), "0", "0", this).execute();
	}

	@Override
	public void onSuccess(String tag, Object data) {
		types = ((ChildCareItemsResponse) data).getData();
		// Cleared before refilling so that a second result replaces the first instead of appending
		// to it.
		adapter.clear();
		for (ChildCareItem type : types) {
			adapter.add(type.getTitle());
		}
	}

	@Override
	public void onException(String tag, String exception) {
		ToastShow.show(getActivity(), exception);
	}

	@Override
	public void cancel(String tag) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChildCareItem type = types.get(position);
		Intent intent = new Intent(getActivity(), SquareMainActivity.class);
		intent.putExtra("permission", "0");
		intent.putExtra("title", type.getTitle());
		intent.putExtra("id", type.getID());
		intent.putExtra("modle", "main");
		// The photo's URL and its moment ID are passed on as "key" and "fileId";
		// SquareMainActivity sends the photo when "key" is non-empty.
		intent.putExtra("key", getArguments().getString("key"));
		intent.putExtra("fileId", getArguments().getString("id"));
		startActivity(intent);
		// The host is finished so that going back from the square screen skips this picker.
		getActivity().finish();
	}
}
