/*
 * Lets the user pick contacts from their friend list and returns the picked ids and names to the
 * caller. onCreate sets up the list with a SelectContacterAdapter over friendsList, ties the
 * search box to the adapter's filter and starts getFriends. getFriends fetches the friend list as
 * JSON in a background task while a cancellable progress dialog is shown, then parses it with Gson
 * and refills friendsList. Choosing the confirm menu item reads the adapter's selection and
 * finishes the screen with RESULT_OK.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.ui.adapters.SelectContacterAdapter;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v2.FriendsResponse;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class SelectContacterActivity extends ChatBaseActivity {
	/**
	 * Backing list shared with the adapter; it is refilled in place after each successful fetch.
	 */
	List<CirlceDTO> friendsList;
	ListView listview_select_contacter;
	protected Context context;
	SelectContacterAdapter adapter;
	public static final String TITLE = "title";
	RelativeLayout mLoadingProgressBar;
	private AvatarLoader avatorLoader;
	InputMethodManager inputMethodManager;
	/**
	 * Kept so that cancelling the progress dialog can cancel the running fetch.
	 */
	RoboAsyncTask loadDataTask;
	private ApiWebServiceClientImpl webServiceClient;
	 Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacter);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		final EditText query = (EditText) findViewById(R.id.query);
		final ImageButton clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters the adapter again; the clear button is shown only while
				// the query is not empty.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty query, which resets the
				// filter and hides this button.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		webServiceClient=new ApiWebServiceClientImpl();
		gson=new Gson();
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		
		mLoadingProgressBar = (RelativeLayout) findViewById(R.id.pb_loadingProgressBar);
		avatorLoader = new AvatarLoader(this);

		listview_select_contacter = (ListView) findViewById(R.id.listview_select_contacter);
		String title;
		if (savedInstanceState == null) {
			title = getIntent().getStringExtra(TITLE);
		} else {
			title = savedInstanceState.getString(TITLE);
		}

		// Falls back to a fixed title when neither the Intent nor the saved state supplies one.
		actionbar.setTitle(title == null?"选择可选范围":title);

		 context = this;
		
		friendsList=new ArrayList<CirlceDTO>();
	
		 adapter = new SelectContacterAdapter(context,friendsList, avatorLoader);
		
		listview_select_contacter.setAdapter(adapter);
		listview_select_contacter.setDivider(getResources().getDrawable(R.drawable.liner_shixian));
		listview_select_contacter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
			}
		});
		mLoadingProgressBar.setVisibility(View.GONE);
		getFriends();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the title extra from the launching Intent, so a recreated screen shows the same
		// title.
		outState.putString(TITLE, getIntent().getStringExtra(TITLE));
	}

	/**
	 * Skips the call when the window is gone, when its soft input mode is the hidden state, or
	 * when no view has focus, since the token comes from the focused view.
	 */
	public void hideSoftKeyboard() {
		if (getWindow() == null)
			return;
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;

			case R.id.m_ok:
				// Both selection lists come from the adapter; only the id list is checked for
				// emptiness.
				List<Integer> selectUserList = adapter.getSelectedUserList();
				List<String> selectedUserNameList = adapter.getSelectedUserNameList();
				if (selectUserList == null || selectUserList.size() == 0) {

					ToastShow.show(SelectContacterActivity.this,
							"请选择联系人");
					// With nothing selected, the screen stays open and only a toast is shown.
					return false;
				}

				Intent intent = new Intent(this, FeedActivity.class);
				// Both lists are sent in their toString form, so ids 3 and 7 arrive as the string
				// [3, 7].
				intent.putExtra("selectedUser", selectUserList.toString());
				intent.putExtra("selectedUserName", selectedUserNameList.toString());
				setResult(RESULT_OK, intent);
				finish();

				break;
			}
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_and_select, menu);
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String s) {
				adapter.getFilter().filter(s);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String s) {
				adapter.getFilter().filter(s);
				return true;
			}
		};
		return super.onCreateOptionsMenu(menu);
	}
	
	
	// 加载联系人列表
	private void getFriends() {
		// When the network check fails, nothing is fetched and no dialog is shown.
		if (!NetworkHelper.isNetworkAvailable(SelectContacterActivity.this, true)) {
			return;
		}
		
		final AlertDialog dialog = LightProgressDialog.create(
				SelectContacterActivity.this, R.string.loading_news);
		
		// Letting the user cancel the dialog also cancels the fetch through loadDataTask.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (loadDataTask != null) {
					loadDataTask.cancel(true);
				}
			}

		});
		dialog.show();

		loadDataTask = new RoboAsyncTask<FriendsResponse>(SelectContacterActivity.this) {

			@Override
			public FriendsResponse call() throws Exception {
				// call runs off the main thread, and the raw JSON string is parsed into a
				// FriendsResponse.
				String contacts=webServiceClient.getAtFriends();
				return gson.fromJson(contacts, new TypeToken<FriendsResponse>(){}.getType());
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// Any error in fetching or parsing closes the dialog and shows the exception
				// message as a long toast.
				dialog.dismiss();
				Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(FriendsResponse res) {
				dialog.dismiss();
				// A non-empty friend list replaces the current one and is shown; an empty list
				// hides the list view and shows the loading layout instead.
				if (res.getData().getFriends().size()>0){
					friendsList.clear();
					friendsList.addAll(res.getData().getFriends());
					// Setting the adapter again makes the list pick up the refilled friendsList.
					listview_select_contacter.setAdapter(adapter);
					listview_select_contacter.setVisibility(View.VISIBLE);
					mLoadingProgressBar.setVisibility(View.GONE);
				}else{
					listview_select_contacter.setVisibility(View.GONE);
					mLoadingProgressBar.setVisibility(View.VISIBLE);
				}
			}

		};

		loadDataTask.execute();
	}
}
