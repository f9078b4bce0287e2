/*
 * Edits a single text value and returns it to the caller. The int extra UPDATA_TITLE is a string
 * resource id that sets the action bar title and picks the input field. medicine_add_enrtusted
 * uses the edit field with a size label of 100; any other id uses positionEdit with 20. The
 * activity itself watches only the visible field to show a live character count, and the submit
 * menu item returns the trimmed text as "updata_content".
 */
package com.bralanor.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;

public class MedicineContentUpdataActivity extends ChatBaseActivity implements
		TextWatcher {

	public static final String UPDATA_TITLE = "title";

	public static final String UPDATA_CONTENT = "content";

	private EditText edit, positionEdit;

	private TextView count, size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_updata_activity);
		initView();
	}

	private void initView() {
		edit = (EditText) findViewById(R.id.medicine_updata);
		positionEdit = (EditText) findViewById(R.id.medicine_updata_postion);
		count = (TextView) findViewById(R.id.medicine_updata_count);
		size = (TextView) findViewById(R.id.medicine_updata_size);
		String text = getIntent().getStringExtra(UPDATA_CONTENT);
		// A missing title extra falls back to medicine_detail_drink_time, which also selects the
		// positionEdit branch.
		int type = getIntent()
				.getIntExtra(UPDATA_TITLE, R.string.medicine_detail_drink_time);
		if (type == R.string.medicine_add_enrtusted) {
			edit.setVisibility(View.VISIBLE);
			positionEdit.setVisibility(View.GONE);
			edit.addTextChangedListener(this);
			// The size label only displays the number; this class does not cut off text that goes
			// past it.
			size.setText("100");
		} else {
			edit.setVisibility(View.GONE);
			positionEdit.setVisibility(View.VISIBLE);
			positionEdit.addTextChangedListener(this);
			size.setText("20");
		}

		// Both fields get the initial text, but the count changes only through the watcher on the
		// visible one. That watcher is added above, so the initial length shows at once.
		if (!TextUtils.isEmpty(text)) {
			edit.setText(text);
			positionEdit.setText(text);

		}
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setTitle(getIntent().getIntExtra(UPDATA_TITLE,
				R.string.medicine_detail_drink_time));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.feedback, menu);
		MenuItem activecode = menu.findItem(R.id.action_feedback);
		activecode.setTitle("提交");
		activecode
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();
						intent.putExtra("updata_content", getEditContent());
						setResult(RESULT_OK, intent);
						finish();
						return true;
					}
				});
		return true;

	}

	private String getEditContent() {
		Editable editable = null;
		if (edit.getVisibility() == View.VISIBLE) {
			editable = edit.getText();
		} else {
			editable = positionEdit.getText();
		}
		// The returned text is trimmed; the visible count uses the untrimmed length.
		return editable == null ? "" : editable.toString().trim();

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The count is the raw character length including spaces, for example "ab c" gives 4.
		String text = editable.toString();
		count.setText(String.valueOf(text.length()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The home button finishes without setting a result, so the caller sees a cancelled result.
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
