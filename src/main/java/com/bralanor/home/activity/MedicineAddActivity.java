/*
 * Edits or shows one medication plan entry: a name, instructions, and a before- or after-meals
 * toggle. The NAME extra picks the mode. Without it the fields are editable and the menu item
 * submits. With it the fields are locked and the menu item deletes. Both paths finish with
 * RESULT_OK and an intent holding "addtext" (timing label, the medicine_use string, a comma, then
 * the instructions) and NAME. The delete path also sends the incoming TIME extra back.
 */
package com.bralanor.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.mobile.util.CommonHelper;
import com.bralanor.utils.DialogUtil;

public class MedicineAddActivity extends ChatBaseActivity {

	public static final String RICE = "rice";

	public static final String TIME = "time";

	public static final String NAME = "name";

	public static final String PLAN = "plan";

	private ToggleButton tog;
	private EditText method, name;
	private TextView time;
	private MenuItem actionItem;
	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_add_activity);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setTitle(R.string.medicine_detail_add);
		initView();
	}
	private void initView()
	{
		method = (EditText) findViewById(R.id.medicine_add_edittext_method);
		name = (EditText) findViewById(R.id.medicine_add_edittext_name);
		tog = (ToggleButton) findViewById(R.id.medicine_detail_time_select);
		// Checked is only a starting value; initdata sets the toggle from the RICE extra right
		// after.
		tog.setChecked(true);
		time = (TextView) findViewById(R.id.medicine_detail_time);
		tog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initTog();
				
			}
		});
		
		initdata();
	}
	/**
	 * addMenu is also called from initdata, but it does nothing until actionItem is set here, so
	 * the menu gets its title and listener on this call.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.action_del, menu);
		actionItem = menu.findItem(R.id.action_del);
		// 根据传入的type获得menu item的标题
		addMenu();
		return true;
	}

	public void addMenu() {

		if (actionItem != null) {
			String type = getIntent().getStringExtra(NAME);
			actionItem
					.setTitle((TextUtils.isEmpty(type)) ? R.string.medicine_tijiao
							: R.string.medicine_del);
			actionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							item.getTitle().toString();
							// The action is chosen by comparing the current title with the
							// medicine_tijiao string, so the title set in addMenu decides between
							// submit and delete.
							if (getText(R.string.medicine_tijiao).equals(item.getTitle())) {
								RightSure();
							} else {
								RightDel();
							}

							return true;
						}
					});
		}
	}

	/**
	 * Checked means after meals with the on icon, and unchecked means before meals with the off
	 * icon. The label written here is the one later built into "addtext".
	 */
	protected void initTog() {
		String texit=getString(R.string.medicine_add_before_meals);
		int resuid = R.drawable.ic_drugs_off;
		if (tog.isChecked()) {
			texit = getString(R.string.medicine_add_after_meals);
			resuid = R.drawable.ic_drugs_on;
		}
		time.setText(texit);
		tog.setBackgroundResource(resuid);
		
	}

	private void initdata()
	{
		String nametext=getIntent().getStringExtra(NAME);
		String timeText=getIntent().getStringExtra(RICE);
		String advice=getIntent().getStringExtra(PLAN);
		name.setText(nametext==null ? "":nametext);
		method.setText(advice==null ? "":advice);
		// The toggle is checked only when RICE exactly equals the after-meals string; null or any
		// other value gives before meals.
		tog.setChecked(getString(R.string.medicine_add_after_meals).equals(timeText));
		initTog();
		// An existing plan, identified by a non-empty name, is shown read-only, so only deleting
		// it is possible.
		if(!TextUtils.isEmpty(nametext))
		{
			name.setEnabled(false);
			method.setEnabled(false);
			tog.setEnabled(false);
		}
		addMenu();
	}
	private void RightDel() {
		DialogUtil.showSelectDailog(this, "你确定删除此用药计划吗", null, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// For example, the after-meals label, then medicine_use, then "," and the
						// instructions make a single line such as label + use + "," +
						// instructions.
						StringBuilder addText=new StringBuilder();
						addText.append(getTimeText()).append(getString(R.string.medicine_use)).append(",")
								.append(getMethodEditext());
						intent.putExtra("addtext",addText.toString() );
						intent.putExtra(NAME, getNameEditext());
						intent.putExtra(TIME, getIntent().getStringExtra(TIME));
						setResult(RESULT_OK, intent);
						MedicineAddActivity.this.finish();
					}

				});
	

	}

	private void RightSure() {
		// Both name and instructions are required before submitting; otherwise a message is shown
		// and the activity stays open.
		if (TextUtils.isEmpty(name.getText())||TextUtils.isEmpty(method.getText())) {
			CommonHelper.display(this, "请完善用药计划");
		} else {
			Intent intent = new Intent();
			StringBuilder addText=new StringBuilder();
			addText.append(getTimeText()).append(getString(R.string.medicine_use)).append(",")
					.append(getMethodEditext());
			intent.putExtra("addtext",addText.toString() );
			intent.putExtra(NAME, getNameEditext());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * These getters turn a missing text into "", so the result string never contains "null".
	 */
	public String getMethodEditext() {
		Editable s = method.getText();
		return s == null ? "" : s.toString();
	}

	public String getNameEditext() {
		Editable s = name.getText();
		return s == null ? "" : s.toString();
	}

	public String getTimeText() {
		CharSequence s = time.getText();
		return s == null ? "" : s.toString();
	}

	/**
	 * The action bar's home button closes the screen without setting a result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = super.onOptionsItemSelected(item);

		if (!handled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;

			default:
				break;

			}
		}
		return handled;
	}
}
