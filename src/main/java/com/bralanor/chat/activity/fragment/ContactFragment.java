/*
 * Shows the user's contacts under one header row per letter, with an action-bar drop-down of
 * filters ("all" plus schools) that narrows the list. At start it applies a response cached as
 * JSON in shared preferences if there is one; otherwise it starts a loader. Pull-to-refresh
 * replaces the loader with a new one. Each successful response is cached and then applied:
 * buildFriendIndex sorts it and filterFriends rebuilds friends, sectionPositions and letterIndex.
 * The adapter and index bar share those collections, so they are cleared and refilled in place.
 */
package com.bralanor.chat.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.costum.android.widget.AutoListView;
import com.velriro.city.IdentifierUtil;
import com.bralanor.chat.activity.adapter.ContactAdapter;
import com.bralanor.chat.activity.adapter.FilterContactAdapter;
import com.bralanor.chat.widget.FilterIndexBarView;
import com.bralanor.chat.widget.FilterPinnedHeaderListView;
import com.bralanor.db.UserDao;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.SharedPreferenceHelper;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.ContactFilter;
import com.cylavo.dto.v2.ContactsResonse;
import com.cylavo.dto.v2.Friend;
import com.cylavo.loader.ContactLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<ContactsResonse> {

	private FilterPinnedHeaderListView listView;
	private ContactAdapter contactAdapter;
	private FilterContactAdapter filterAdapter;
	/**
	 * friends holds the displayed rows, with placeholder header Friends between real ones.
	 * allFriends holds only the sorted real friends, and it is the source for re-filtering.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	private ArrayList<Friend> allFriends = new ArrayList<Friend>();

	private List<ContactFilter> filters = new ArrayList<ContactFilter>();

	/**
	 * Used as the loader id; it goes up on every load so each refresh creates a new loader.
	 */
	private int page = 1;
	private UserDao userDao;

	/**
	 * letterIndex maps a section letter to its header row in friends, and sectionPositions lists
	 * the header rows in order.
	 */
	Map<String, Integer> letterIndex = new HashMap<String, Integer>();
	ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

	private String currentFilter = "all";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new FilterPinnedHeaderListView(inflater.getContext());
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters: the "all" filter is added before setupActionBar builds the filter
		// adapter, and loadContacts runs last because applying contacts uses both adapters.
		setupListView();

		getFilterHeader();

		setupActionBar();
		loadContacts();
	}

	private void setupActionBar() {
		filterAdapter = new FilterContactAdapter(getActivity(), filters);
		final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(filterAdapter,
				new FilterNavigationListener());
	}

	private void setupListView() {

		contactAdapter = new ContactAdapter(getActivity(), friends,
				sectionPositions, letterIndex);
		listView.setAdapter(contactAdapter);
		listView.setLoadEnable(false);

		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Destroys the previous id and starts a new one, so fresh data is fetched instead
				// of the existing loader's result. For example, after the first load (page 2), a
				// refresh destroys 1, starts 2 and leaves page at 3.
				getLoaderManager().destroyLoader(page - 1);
				getLoaderManager().initLoader(page++, null, ContactFragment.this);
			}
		});

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				listView, false);
		listView.setPinnedHeaderView(pinnedHeaderView);

		FilterIndexBarView indexBarView = (FilterIndexBarView) inflater
				.inflate(IdentifierUtil.getInstance().getLayout(getActivity(),
						"filater_index_bar_view"), listView, false);
		// The index bar gets the same friends and sectionPositions instances, so rebuilds in place
		// reach it without being set again.
		indexBarView.setData(listView, friends, sectionPositions);
		listView.setIndexBarView(indexBarView);

		View previewView = inflater.inflate(IdentifierUtil.getInstance()
				.getLayout(getActivity(), "preview_view"), listView, false);
		listView.setPreviewView(previewView);
		listView.setOnScrollListener(contactAdapter);
	}

	private void loadContacts() {
		ContactsResonse response = loadCachedContacts();
		// When cached data is shown, no loader starts, and new data comes only from
		// pull-to-refresh.
		if (response != null) {

			applyContacts(response);

		} else {
			getLoaderManager().initLoader(page++, null, this);
		}
	}

	@Override
	public Loader<ContactsResonse> onCreateLoader(int id, Bundle args) {
		return new ContactLoader(getActivity(), EyeApplication.getInstance()
				.getAccessToken());
	}

	@Override
	public void onLoadFinished(Loader<ContactsResonse> loader,
			ContactsResonse response) {
		if (listView != null) {
			// Ends the refresh indicator before the checks, so it also stops on null, detached or
			// failed responses.
			listView.onRefreshComplete();
		}
		if (response == null || response.getData() == null
				|| getActivity() == null) {
			return;
		}
		// On a failed response the message is toasted, and the current list and cache stay as they
		// were.
		if (!response.get_metadata().isSucessful()) {
			ToastShow.show(getActivity(), response.get_metadata().getMessage());
			return;
		}

		cacheContacts(response);
		applyContacts(response);

	}

	private void applyContacts(ContactsResonse response) {
		ArrayList<Friend> result = response.getData().getFriends();
		if (result != null) {
			// buildFriendIndex refills friends, and then filterFriends clears it again and
			// rebuilds it for the current filter.
			friends.clear();
			buildFriendIndex(result);
			contactAdapter.notifyDataSetChanged();
		}

		ArrayList<ContactFilter> schools = response.getData().getSchools();
		if (schools != null) {
			// The "all" entry is added again after clearing, so it always stays first, ahead of
			// the schools.
			filters.clear();
			getFilterHeader();
			filters.addAll(schools);
			filterAdapter.notifyDataSetChanged();
		}

	}

	private void cacheContacts(ContactsResonse response) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The whole response is stored as JSON under "key" in "contactFragment", which is what
		// loadCachedContacts reads back.
		map.put("key", new Gson().toJson(response));
		SharedPreferenceHelper.saveData(getActivity(), "contactFragment", map);

	}

	private ContactsResonse loadCachedContacts() {
		Gson gson = new Gson();
		String json = SharedPreferenceHelper.getData(getActivity(),
				"contactFragment", "key");
		ContactsResonse response = null;
		// A missing or empty string gives null, which makes loadContacts start a loader.
		if (!TextUtils.isEmpty(json)) {
			Type type = new TypeToken<ContactsResonse>() {
			}.getType();
			response = gson.fromJson(json, type);

		}
		return response;
	}

	private void buildFriendIndex(ArrayList<Friend> result) {
		if (result != null && result.size() > 0) {
			// allFriends becomes the response's own list, sorted in place by Friend's natural
			// order.
			allFriends = result;
			Collections.sort(result);
			String empty = "";
			String section = empty;

			letterIndex.clear();
			sectionPositions.clear();

			for (int index = 0; index < result.size(); index++) {
				Friend friend = result.get(index);
				// The section letter is the first pinyin character in upper case. For example,
				// pinyins an, bo, bu give the rows [A, an, B, bo, bu], sectionPositions [0, 2] and
				// letterIndex {A: 0, B: 2}.
				String letterString = friend.getPinyin().substring(0, 1)
						.toUpperCase(Locale.getDefault());
				if (!section.equals(letterString)) {
					Friend sectionFriend = new Friend();
					sectionFriend.setDisPlayName(letterString);
					sectionFriend.setPinyin(friend.getPinyin());
					sectionFriend.setPrincipals("");
					sectionFriend.setClassIds("");
					friends.add(sectionFriend);
					friends.add(friend);
					int sectionpos = friends.indexOf(sectionFriend);
					letterIndex.put(letterString, sectionpos);
					sectionPositions.add(sectionpos);
					section = letterString;
				} else {
					friends.add(friend);
				}
			}

			// The rows built above are replaced by the filtered rebuild, so currentFilter survives
			// reloads.
			filterFriends(currentFilter);

		} else {
			// Here friends was already cleared by applyContacts, so an empty result shows no rows.
			allFriends = new ArrayList<Friend>();
			letterIndex.clear();
			sectionPositions.clear();
		}

	}

	private void filterFriends(String key) {

		// If allFriends is empty, nothing is cleared and the current rows stay.
		if (allFriends.size() > 0) {
			friends.clear();
			String empty = "";
			String section = empty;
			letterIndex.clear();
			sectionPositions.clear();
			for (int index = 0; index < allFriends.size(); index++) {
				Friend friend = allFriends.get(index);
				// A friend is kept when the key is "all", when it has no principals, or when its
				// principals string contains the key as a substring.
				if (key.equals("all")
						|| friend.getPrincipals() == null
						|| friend.getPrincipals().contains(
								String.valueOf(key))) {

					String letterString = friend.getPinyin().substring(0, 1)
							.toUpperCase(Locale.getDefault());
					if (!section.equals(letterString)) {
						Friend sectionFriend = new Friend();
						sectionFriend.setDisPlayName(letterString);
						sectionFriend.setPinyin(friend.getPinyin());
						friends.add(sectionFriend);
						friends.add(friend);
						int sectionpos = friends.indexOf(sectionFriend);
						letterIndex.put(letterString, sectionpos);
						sectionPositions.add(sectionpos);
						section = letterString;
					} else {
						friends.add(friend);
					}
				}
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<ContactsResonse> loader) {
	}

	public void getFilterHeader() {
		// Its id "all" is the key that turns off filtering in filterFriends.
		ContactFilter contactFilter = new ContactFilter();
		contactFilter.setId("all");
		contactFilter.setDisplayName("全部");
		filters.add(contactFilter);
	}

	class FilterNavigationListener implements ActionBar.OnNavigationListener {

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			// Storing the chosen id makes later reloads through buildFriendIndex apply the same
			// filter.
			currentFilter = filterAdapter.getItem(itemPosition).getId();
			filterFriends(currentFilter);
			contactAdapter.notifyDataSetChanged();
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-tracking start and resume calls are paired with the end and pause calls in onPause
		// under the same "ChatContact" name.
		UmengUtil.getInstance().onPageStart("ChatContact");
		UmengUtil.getInstance().onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("ChatContact");
		UmengUtil.getInstance().onPause(getActivity());
	}
}
