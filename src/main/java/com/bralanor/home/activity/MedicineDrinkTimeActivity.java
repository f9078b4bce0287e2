package com.bralanor.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.adapter.MedicineSelectOnlyAdapter;
import com.cylavo.dto.v3.CategoryIllness;
import com.cylavo.dto.v3.DataUtil;
import com.cylavo.network.biz.MedicineEntrustedApiServiceClientImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item for the medicine detail: the day the dosing starts (today or tomorrow) when list_name is the
 * dosing time's row, else the illness type (the cached tags). Hands it back as "drink_time".
 */
public class MedicineDrinkTimeActivity extends ChatBaseActivity implements
		AdapterView.OnItemClickListener {

	private MedicineSelectOnlyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_drink_time_activity);

		List<CategoryIllness> list;
		if (getIntent().getIntExtra("list_name", 0) == R.id.medicine_detail_drink_time_r) {
			list = new ArrayList<CategoryIllness>();
			list.add(new CategoryIllness(0, "今天" + DataUtil.getTodayData()));
			list.add(new CategoryIllness(1, "明天" + DataUtil.getTomorrowData()));
		} else {
			list = MedicineEntrustedApiServiceClientImpl.getLoacalIllnessType(this);
		}
		adapter = new MedicineSelectOnlyAdapter(this, list);
		ListView listView = (ListView) findViewById(R.id.medicine_drink_time_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(getIntent().getIntExtra("title",
				R.string.medicine_detail_drink_time));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.feedback, menu);
		menu.findItem(R.id.action_feedback).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						CategoryIllness select = adapter.getSelectPositionString();
						if (select != null) {
							Intent intent = new Intent();
							intent.putExtra(MedicineDetailActivity.MEDICINE_ADD_DRINKTIME, select);
							setResult(RESULT_OK, intent);
						}
						finish();
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
