/*
 * Edits eight notification switches and keeps them in step with the server and with local
 * preferences. onCreate attaches every CheckBox to onCheckedChanged, then getLoacalData shows the
 * values stored in the "setting" preferences, and getData fetches the server copy in the
 * background, which replaces them if the reply reports success. Every toggle writes into the
 * shared data object and sets hasChanged. The save action sends data through updateSetting. The
 * screen finishes with RESULT_OK only after the server answers "OK" and the local commit succeeds.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.MySettingsData;
import com.cylavo.dto.v2.SettingsResponse;

import roboguice.util.RoboAsyncTask;

public class SettingsActivity                extends
						RoboSherlockActivity          implements
														View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Each box maps to one MySettingsData flag in onCheckedChanged and to one preference key in
	 * setSaveLoacalData and getLoacalData, so the three places must be changed together.
	 */
	CheckBox checkin;
	CheckBox homebook;
	CheckBox homework;
	CheckBox medicine;
	CheckBox commentUpdate;
	CheckBox likesUpdates;
	CheckBox mentionsUpdates;
	CheckBox notice;
	RoboAsyncTask loadDataTask;
	@Inject
	private ApiWebServiceClientImpl webServiceClient;
	RoboAsyncTask updateSettingTask;
	@Inject
	Gson gson;
	/**
	 * Set by any checked-state change, including the ones initCheckBox triggers while loading, and
	 * never reset within this class.
	 */
	private boolean hasChanged = false;
	/**
	 * The single working copy of the settings, read by the boxes, written by the listeners and
	 * replaced by getLoacalData and by a successful getData.
	 */
	MySettingsData data = new MySettingsData();
	Preference about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);// 标题是否显示
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);// 图标是否显示
		bar.setHomeButtonEnabled(true);// 图标是否可以点击
		bar.setTitle("提醒设置");

		setContentView(R.layout.fragment_settings_notification);
		checkin = (CheckBox) findViewById(R.id.checkbox_come);
		homebook = (CheckBox) findViewById(R.id.checkbox_homebook);
		homework = (CheckBox) findViewById(R.id.checkbox_homework);
		medicine = (CheckBox) findViewById(R.id.checkbox_medicine);
		commentUpdate = (CheckBox) findViewById(R.id.checkbox_comment);
		likesUpdates = (CheckBox) findViewById(R.id.checkbox_like);
		notice = (CheckBox) findViewById(R.id.checkbox_other_notice);
		mentionsUpdates = (CheckBox) findViewById(R.id.checkbox_to);

		// Listeners are attached before any value is loaded, so the setChecked calls in
		// initCheckBox also run onCheckedChanged for every box whose state actually flips.
		checkin.setOnCheckedChangeListener(this);
		homebook.setOnCheckedChangeListener(this);
		homework.setOnCheckedChangeListener(this);
		medicine.setOnCheckedChangeListener(this);
		commentUpdate.setOnCheckedChangeListener(this);
		likesUpdates.setOnCheckedChangeListener(this);
		notice.setOnCheckedChangeListener(this);
		mentionsUpdates.setOnCheckedChangeListener(this);

		// Local values come first so the boxes show something at once; the network result, if it
		// arrives and is marked successful, overwrites them.
		getLoacalData();
		getData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		// Only when the superclass has not consumed the item does the home button close the screen
		// without saving.
		if (b = super.onOptionsItemSelected(item))
			return b;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			b = true;

			break;

		default:

			break;
		}

		return b;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.submit_topic_action_menu, menu);
		MenuItem item1 = menu.findItem(R.id.action_save);
		item1.setTitle("确定");
		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Nothing changed means there is nothing to upload, so the screen just closes
				// without setting a result.
				if (hasChanged) {
					updateSetting(hasChanged);
				} else {
					finish();
				}
				return true;
			}
		});
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("settings");
		UmengUtil.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("settings");
		UmengUtil.getInstance().onPause(this);
	}

	private void getData() {
		// Without a network this returns silently, and the locally loaded values stay on screen.
		if (NetworkHelper.isNetworkAvailable(this, true)) {
			final AlertDialog dialog = LightProgressDialog
					.create(this, R.string.loading_news);
			dialog.setCancelable(true);
			// Cancelling the progress dialog also cancels the request, so onSuccess cannot later
			// overwrite the boxes.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
					}
				}
			});
			dialog.show();
			loadDataTask = new RoboAsyncTask<SettingsResponse>(this) {

				@Override
				public SettingsResponse call() throws Exception {
					String resultString = null;
					try {
						resultString = webServiceClient.getSettings();// 获取提醒设置

						// The anonymous TypeToken subclass gives Gson the full target type for
						// parsing the JSON reply.
						return gson.fromJson(resultString,
								new TypeToken<SettingsResponse>() {
								}.getType());

					} catch (Exception e) {
						throw e;
					}

				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					dialog.dismiss();
					// The raw exception message is shown, so its wording comes from whatever
					// failed in the client or parser.
					Toast.makeText(getContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(SettingsResponse data) {
					dialog.dismiss();
					// An unsuccessful metadata flag leaves the locally loaded data in place and
					// shows no message.
					if (data.get_metadata().isSucessful()) {
						SettingsActivity.this.data = data.getData();
						initCheckBox();
					}
				}
			};
			loadDataTask.execute();
		}

	}

	/**
	 * Pushes data into the boxes; setChecked fires the listeners only where the state changes, so
	 * data ends up holding the same values it was read from.
	 */
	private void initCheckBox() {
		checkin.setChecked(data.isCheckin());
		homebook.setChecked(data.isHomebook());
		homework.setChecked(data.isHomework());
		medicine.setChecked(data.isMedicine());
		commentUpdate.setChecked(data.isCommentUpdate());
		likesUpdates.setChecked(data.isLikesUpdates());
		notice.setChecked(data.isNotice());
		mentionsUpdates.setChecked(data.isMentionsUpdates());

	}

	/**
	 * The hasChanged parameter is not read here; what gets uploaded is the current data field.
	 */
	private void updateSetting(final boolean hasChanged) {
		if (NetworkHelper.isNetworkAvailable(this, true)) {
			final AlertDialog dialog = LightProgressDialog.create(this,
					R.string.loading_up);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (updateSettingTask != null) {
						updateSettingTask.cancel(true);
					}
				}
			});
			dialog.show();
			updateSettingTask = new RoboAsyncTask<MySettingsData>(this) {

				@Override
				public MySettingsData call() throws Exception {
					String resultString = null;

					try {

						resultString = webServiceClient
								.updatePrefSettings(data);

						// Only the exact reply "OK" counts as success; any other text, or null,
						// makes the task return null, which onSuccess reports as a failed save.
						if (resultString != null && resultString.equals("OK")) {

							return data;
						}
						return null;
					} catch (Exception e) {
						throw e;
					}

				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					dialog.dismiss();
					Toast.makeText(getContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(MySettingsData data) {
					dialog.dismiss();
					if (data != null) {
						// The server copy is already updated at this point, so a failed local
						// commit leaves the preferences behind the server until the next
						// successful save.
						if (setSaveLoacalData()) {
							Intent intent = new Intent(SettingsActivity.this,
									HomeActivity.class);
							SettingsActivity.this.setResult(RESULT_OK, intent);
							SettingsActivity.this.finish();
						} else {
							ToastShow.show(SettingsActivity.this, "保存数据失败");
						}

					} else {
						ToastShow.show(SettingsActivity.this, "保存数据失败");
					}
				}
			};
			updateSettingTask.execute();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unknown ids fall through to default but still set hasChanged below.
		switch (buttonView.getId()) {
		case R.id.checkbox_come:
			data.setCheckin(isChecked);
			break;
		case R.id.checkbox_homebook:
			data.setHomebook(isChecked);

			break;
		case R.id.checkbox_homework:
			data.setHomework(isChecked);

			break;
		case R.id.checkbox_medicine:
			data.setMedicine(isChecked);
			break;
		case R.id.checkbox_comment:
			data.setCommentUpdate(isChecked);
			break;
		case R.id.checkbox_like:
			data.setLikesUpdates(isChecked);
			break;
		case R.id.checkbox_to:
			data.setMentionsUpdates(isChecked);
			break;
		case R.id.checkbox_other_notice:
			data.setNotice(isChecked);
			break;

		default:
			break;
		}
		hasChanged = true;
	}

	@Override
	public void onClick(View v) {
		// Handles rows where the CheckBox is the first child of a RelativeLayout; flipping it goes
		// through onCheckedChanged just like a direct tap.
		if (v instanceof RelativeLayout) {
			View view = ((RelativeLayout) v).getChildAt(0);
			if (view instanceof CheckBox) {
				CheckBox cb = (CheckBox) view;
				cb.setChecked(!cb.isChecked());
			}
		}

	}

	/**
	 * Returns false when data is null, otherwise the result of the synchronous commit, which the
	 * caller uses to decide whether to finish.
	 */
	private boolean setSaveLoacalData() {
		boolean isSave = false;
		if (data != null) {
			SharedPreferences preferences = getSharedPreferences(
					"setting", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("checkin", data.isCheckin());
			editor.putBoolean("homebook", data.isHomebook());
			editor.putBoolean("homework", data.isHomework());
			editor.putBoolean("medicine", data.isMedicine());
			editor.putBoolean("commentUpdate",
					data.isCommentUpdate());
			editor.putBoolean("likesUpdates",
					data.isLikesUpdates());
			editor.putBoolean("mentionsUpdates",
					data.isMentionsUpdates());
			editor.putBoolean("notice", data.isNotice());

			isSave = editor.commit();
		}
		return isSave;
	}

	private void getLoacalData() {

		SharedPreferences preferences = getSharedPreferences(
				"setting", MODE_PRIVATE);
		// A fresh object replaces the current one, and any key never saved reads as true, so on
		// first launch every notification shows as enabled.
		data = new MySettingsData();

		data.setCheckin(preferences.getBoolean("checkin", true));
		data.setHomebook(preferences.getBoolean("homebook", true));
		data.setHomework(preferences.getBoolean("homework", true));
		data.setMedicine(preferences.getBoolean("medicine", true));
		data.setCommentUpdate(preferences.getBoolean(
				"commentUpdate", true));
		data.setLikesUpdates(preferences.getBoolean(
				"likesUpdates", true));
		data.setMentionsUpdates(preferences.getBoolean(
				"mentionsUpdates", true));
		data.setNotice(preferences.getBoolean("notice", true));
		initCheckBox();
	}

}
