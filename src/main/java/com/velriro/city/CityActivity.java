/*
 * Shows a searchable, letter-sectioned city list and returns the picked city's name to the caller.
 * onCreate sets up the views and empty collections, then starts IndexTask, which reads the city
 * table on a background thread, sorts it, and fills cities, sectionPositions and sectionIndexMap
 * with a header entry before each new initial letter. When the task finishes on the UI thread, it
 * shows either the empty view or the list. For the list it builds the adapter, pinned header,
 * index bar and preview view, all sharing those three collections. Tapping a row sets the row's
 * name as the result and closes the activity.
 */
package com.velriro.city;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velriro.city.listviewfilter.PinnedHeaderAdapter;
import com.velriro.city.ui.IndexBarView;
import com.velriro.city.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CityActivity extends Activity {
	PinnedHeaderListView listView;
	PinnedHeaderAdapter adapter;
	EditText searchInput;
	ProgressBar loadingView;
	TextView emptyView;
	/**
	 * Sorted cities with one header City inserted before each group of the same initial, so list
	 * positions and indices here match.
	 */
	ArrayList<City> cities;
	/**
	 * Indices in cities where header entries sit, in ascending order.
	 */
	ArrayList<Integer> sectionPositions;
	/**
	 * Maps an upper-cased initial letter to its header's index in cities.
	 */
	Map<String, Integer> sectionIndexMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The collections must exist before the task starts, because buildIndex writes into them
		// from the background thread.
		this.sectionIndexMap = new HashMap<String, Integer>();
		// Views are looked up before execute because onPreExecute immediately toggles their
		// visibility.
		initViews();
		sectionPositions = new ArrayList<Integer>();
		cities = new ArrayList<City>();

		new IndexTask().execute();
	}

	private void initViews() {
		this.setContentView(R.layout.main_act);

		loadingView = (ProgressBar) this.findViewById(R.id.loading_view);
		listView = (PinnedHeaderListView) this.findViewById(R.id.list_view);
		emptyView = (TextView) this.findViewById(R.id.empty_view);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private void setupListView() {
		// Called only once data is built, so the adapter and index bar get the filled collections
		// rather than empty ones.
		adapter = new PinnedHeaderAdapter(this, cities, sectionPositions,
				sectionIndexMap);
		this.listView.setAdapter(adapter);

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// setup pinned header
		final View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				listView, false);
		this.listView.setPinnedHeaderView(pinnedHeaderView);

		// setup index bar
		final IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				IdentifierUtil.getInstance().getLayout(this,"index_bar_view"), listView, false);
		indexBarView.setData(listView, cities, sectionPositions);
		listView.setIndexBarView(indexBarView);

		// setup preview text view
		final View previewTextView = inflater
				.inflate(IdentifierUtil.getInstance().getLayout(this,"preview_view"), listView, false);
		listView.setPreviewView(previewTextView);

		// The adapter doubles as scroll listener, so the pinned header can follow scrolling.
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {  
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) { 
		    	Intent it = new Intent();
				it.setComponent(new ComponentName("com.bralanor.home",
						"com.bralanor.home.activity.NewContainerActivity"));				
				// position indexes cities directly, header rows included, so a header row yields
				// its letter as the name.
				it.putExtra("city", cities.get(position).name);
				// -1 is the value of Activity.RESULT_OK.
				setResult(-1, it);
				finish();  	            
		    }               
		        });  
		
	}

	private ArrayList<City> loadCities() {
		DBHelper helper = new DBHelper(this);

		ArrayList<City> result = new ArrayList<City>();
		try {
			// Prepares the database file before opening it; any exception here or in the query is
			// printed, and whatever rows were read so far are still sorted and returned.
			helper.createDataBase();
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor c = db.rawQuery("select * from city", null);

			while (c.moveToNext()) {
				// Column 1 is taken as the name and column 2 as the pinyin; a row with empty
				// pinyin throws in the City constructor.
				City city = new City(c.getString(1), c.getString(2));
				result.add(city);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		Collections.sort(result, cityComparator);
		return result;
	}

	class IndexTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showLoading(listView, loadingView, emptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, so it only fills data and leaves all view work to
			// onPostExecute.
			buildIndex(params);
			return null;
		}

		protected Void buildIndex(Void... params) {
			// Clearing first keeps a re-run from appending duplicates to the shared lists.
			cities.clear();
			sectionPositions.clear();
			ArrayList<City> cs = loadCities();

			if (cs.size() > 0) {
				String previousChar = "";
				for (int i = 0; i < cs.size(); i++) {
					City c = cs.get(i);
					String firstChar = c.pinyin.substring(0, 1).toUpperCase(
							Locale.getDefault());
					// Input is sorted, so a change of initial starts a new section; previousChar
					// starts empty so the first city always opens one.
					if (!previousChar.equals(firstChar)) {
						City c2 = new City(firstChar, c.pinyin);
						cities.add(c2);
						cities.add(c);

						// City has no equals override, so indexOf finds this exact header object,
						// which is cities.size() - 2 at this point. Example: pinyin baoding,
						// beijing, chengdu give [B, baoding, beijing, C, chengdu],
						// sectionPositions [0, 3], and B→0, C→3.
						int index = cities.indexOf(c2);
						sectionIndexMap.put(firstChar, index);
						sectionPositions.add(index);

						previousChar = firstChar;
					} else
						cities.add(c);
				}
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {

			showResult(result);
		}

		protected void showResult(Void result) {
			// A cancelled task leaves the loading view as it is.
			if (!this.isCancelled()) {
				if (!(cities.size() > 0)) {
					showEmpty(listView, loadingView, emptyView);
				} else {
					setupListView();
					showList(listView, loadingView, emptyView);
				}

			}
			super.onPostExecute(result);
		}

		private void showLoading(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showList(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmpty(View contentView, View loadingView,
				View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Orders by the stored first pinyin character, case-sensitively, then by full pinyin, so
	 * cities sharing an initial are adjacent for buildIndex.
	 */
	Comparator<City> cityComparator = new Comparator<City>() {
		@Override
		public int compare(City lhs, City rhs) {
			return compareByFirstChar(lhs, rhs);
		}

		public int compareByFirstChar(City lhs, City rhs) {
			String leftChar = lhs.firstChar;
			String rightChar = rhs.firstChar;

			int result = leftChar.compareTo(rightChar);
			if (result == 0) {
				return lhs.pinyin.compareTo(rhs.pinyin);
			}
			return result;
		}
	};

	/**
	 * Orders strings alphabetically, ignoring letter case.
	 */
	public class SortIgnoreCase implements Comparator<String> {
		public int compare(String s1, String s2) {
			return s1.compareToIgnoreCase(s2);
		}
	}
	
}
