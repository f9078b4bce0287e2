/*
 * Search screen: takes a word from an edit box when the keyboard's search action or the go button
 * is used, and opens ChildMainActivity with the word as its title and the search-result module
 * selected. Up closes the screen.
 */
package com.bralanor.childcare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.utils.ToastShow;

/**
 * 搜索育儿知识: the user types a word and the articles found open in ChildMainActivity (FragmentSerachResult, which
 * reads the word from its title).
 */
public class SearchActivity extends ChatBaseActivity {
	private EditText keyView;

	/**
	 * Slides in with the same animation pair that search uses for the results.
	 */
	public static void activityStart(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, SearchActivity.class));
		activity.overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_care_search);
		// Up is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("搜索");
		keyView = (EditText) findViewById(R.id.child_care_search_key);
		keyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; other actions return false so the default
				// handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.child_care_search_go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		// Trimming makes a spaces-only entry count as empty, which shows the prompt toast instead.
		String key = keyView.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			ToastShow.show(this, "请输入要搜索的内容");
			return;
		}
		Intent intent = new Intent(this, ChildMainActivity.class);
		// The word travels as the TITLE extra; MODLE picks which module ChildMainActivity opens.
		intent.putExtra(ChildMainActivity.TITLE, key);
		intent.putExtra(ChildMainActivity.MODLE, ChildMainActivity.ModuleInterface.FRAGMENTSERACHRESULT);
		startActivity(intent);
		// This screen stays open underneath, so back returns to it with the word still typed.
		overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up simply finishes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
