/*
 * Lets the user view or write a comment and returns it to the calling activity as a result. The
 * arguments supply a title, an existing comment, an optional Spans item, a state code and an id,
 * and the state decides whether editing and the submit menu are enabled. When spans is present,
 * the text box is preloaded from it, four preset buttons are shown and input is capped at 200
 * characters; otherwise the existing comment is loaded with a cap of 100 or 200. Submitting empty
 * text only shows a toast. In state 4 the text is first posted to the server by HomeCommitTask,
 * and commit runs only after success; other states call commit directly, which puts the comment
 * and spans into the result and finishes the activity.
 */
package com.bralanor.home.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.Spans;
import com.cylavo.network.PrefUtils;
import com.squareup.timessquare.HttpUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class FragmentContactComments extends RoboSherlockFragment implements TextWatcher, View.OnClickListener {

	private String title;
	private String comment;
	private Spans spans;
		/**
		 * State code from the arguments: 1, 2 and 4 allow editing (see isUpdata), and 4 also posts
		 * the comment to the server.
		 */
		private int stata;
	private TextView count;
	private EditText content_edit_text;
	private LinearLayout comment_select1,comment_select2;
	private Button  action_comment_select1,action_comment_select2,action_comment_select3,action_comment_select4;
	private TextView size;
	/**
	 * Feedback id that HomeCommitTask substitutes into the comment URL.
	 */
	private String id;

    public FragmentContactComments() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feedback, menu);
        MenuItem item = menu.findItem(R.id.action_feedback);
        item.setTitle("提交");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

        	public boolean onMenuItemClick(MenuItem item) {
        		boolean result = false;
        		String comm = content_edit_text.getText().toString();
        		// Only empty text is rejected; text made only of spaces passes here, and commit
        		// later trims it.
        		if (TextUtils.isEmpty(comm)) {
        			ToastShow.show(getActivity(), "请填写评论");
				} else {
					if (stata == 4) {
						// The dialog is kept in d so that HomeCommitTask can dismiss it when it
						// finishes.
						d = DialogUtil.show(getActivity(), "正在提交","请稍候");	
						new HomeCommitTask(comm).execute();
					} else {
						commit();
					}
					// true marks the click as handled; empty text leaves it false.
					result = true;
				}
        		
        		return result;
        	}
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    
    /**
     * Posts the text to /feedbacks/{id}/comments in the background and reports success as a
     * Boolean; on success onPostExecute hands the text to commit.
     */
    class HomeCommitTask extends AsyncTask<Void, Void, Boolean> {
    	String commentFeedBack;
		public HomeCommitTask(String comment) {
			commentFeedBack= comment;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Once the fragment is detached, the dialog and toasts are skipped and commit is not
			// called.
			if (getActivity() != null) {
				DialogUtil.dismiss(d);
				if (result != null) {
					if (result) {
						ToastShow.show(getActivity(), "提交成功");
						// comment is set before commit so the result still carries the submitted
						// text if the trimmed edit text is empty.
						comment = commentFeedBack;
						commit();
					} else {
						ToastShow.show(getActivity(), "提交失败");
						// 提交失败。。。
					}
				}
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			
			// Text equal to the comment passed in the arguments counts as already saved, so
			// nothing is sent and onPostExecute still commits it.
			if (commentFeedBack.equals(comment)) {
				return true;
			}
			
			try {
				String titleUrl = "/feedbacks/{id}/comments";
				// A null id makes replace throw, and the catch below turns that into a failed
				// submit.
				titleUrl = titleUrl.replace("{id}", id);
				Gson gson = new Gson();
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("feedback", commentFeedBack);
				
			// The request body is a JSON object with a single feedback property, sent with the
			// stored access token.
			final HttpEntity response = 
					HttpUtils.postEntity(PropertiesConfig.getApiUrl() + titleUrl , jsonObject.toString(),
							PrefUtils.getAccessToken(getActivity()));
			String resultStr = EntityUtils.toString(response);
			CommentResponse da = gson.fromJson(resultStr,
					new com.google.gson.reflect.TypeToken<CommentResponse>() {
					}.getType());
			
			
	            // A null parsed response counts as failure; otherwise success comes from the
	            // response metadata, and any exception along the way also yields false.
	            result = da == null ? false : da.get_metadata().isSucessful();	
			} catch (Exception e) {
				result = false;
			}

			return result;
		}
	}

    /**
     * Builds the result: -1 (Activity.RESULT_OK) when the spans comment changed or the trimmed
     * text is non-empty, otherwise 0 (RESULT_CANCELED). For example, spans comment "a" and text
     * "a" leave spans unchanged, but the text is non-empty, so the result is still -1.
     */
    private void commit() {
    	
    	hideKeyboard();
    	
    	Intent intent = new Intent(getActivity(), NewContainerActivity.class);
		String commentEditStr = content_edit_text.getText().toString().trim();
		int result =0;
		if (spans != null) {
			if (!commentEditStr.equals(spans.getComment())) {
				// spans is updated in place, and that same object is put into the result extras.
				spans.setComment(commentEditStr);
				result = -1;
			}
		}
		
    
		// An empty trimmed text keeps the original comment rather than clearing it.
		if (!TextUtils.isEmpty(commentEditStr)) {
			comment = commentEditStr;
			result = -1;
		}
		
		intent.putExtra("comment", comment);
		intent.putExtra("spans", spans);
		getActivity().setResult(result, intent);
		getActivity().finish();

	}

	/**
	 * Needs content_edit_text, so it works only after onActivityCreated has looked the view up.
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputMethodManager.hideSoftInputFromWindow(content_edit_text.getWindowToken(), 0);
	}

    
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Every menu item hides the keyboard first, including home.
    	hideKeyboard();
		
		
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Progress dialog shown while HomeCommitTask runs.
     */
    Dialog d;
    
    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "comment";
    private static final String ARG_PARAM3 = "spans";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            comment = getArguments().getString(ARG_PARAM2);
            spans = (Spans) getArguments().getSerializable(ARG_PARAM3);
            // getInt returns 0 when stata is missing, and isUpdata treats 0 as read-only.
            stata = getArguments().getInt("stata");
            id = getArguments().getString("id");
        }
    }
    
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	content_edit_text = (EditText)getView().findViewById(R.id.content_edit_text);
    	content_edit_text.addTextChangedListener(this);
    	count = (TextView)getView().findViewById(R.id.medicine_updata_count);
    	size = (TextView)getView().findViewById(R.id.medicine_updata_size);
    	// The displayed limit matches the InputFilter cap set below: 100 only when isFamily() is
    	// true and there is no spans item, otherwise 200.
    	size.setText(PropertiesConfig.isFamily() && spans == null ? "100" : "200");
    	comment_select1 = (LinearLayout)getView().findViewById(R.id.comment_select1);
    	comment_select2 = (LinearLayout)getView().findViewById(R.id.comment_select2);
    	action_comment_select1 = (Button)getView().findViewById(R.id.action_comment_select1);
    	action_comment_select2 = (Button)getView().findViewById(R.id.action_comment_select2);
    	action_comment_select3 = (Button)getView().findViewById(R.id.action_comment_select3);
    	action_comment_select4 = (Button)getView().findViewById(R.id.action_comment_select4);
    	
    	// Preset buttons are offered only when a spans item is being edited.
    	if (spans != null) {
    		comment_select1.setVisibility(View.VISIBLE);
    		comment_select2.setVisibility(View.VISIBLE);
		}
    	
    	if (spans == null) {
    		
    		if (PropertiesConfig.isFamily()) {
    			// The filter is set before setText, so a longer preloaded comment is cut to the
    			// cap.
    			content_edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			} else {
				content_edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
			}
        	
        	content_edit_text.setText(comment == null ? "" : comment);
        	
		} else {
			// Here the text is set before the filter, so a longer stored spans comment is kept
			// whole.
			content_edit_text.setText(spans.getComment() == null ? "" : spans.getComment());
			content_edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		}
    	
    	
    	// Read-only states get neither the submit menu nor an editable field.
    	setHasOptionsMenu(isUpdata());
    	content_edit_text.setEnabled(isUpdata());
    	
    	getSherlockActivity().getSupportActionBar().setTitle(title == null ? "" : title);
    	
    	action_comment_select1.setOnClickListener(this);
    	action_comment_select2.setOnClickListener(this);
    	action_comment_select3.setOnClickListener(this);
    	action_comment_select4.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_new_comments, container, false);
    }

	

	/**
	 * States 1, 2 and 4 are editable; any other value, including a missing one (0), is read-only.
	 */
	public boolean isUpdata() {
		return stata==4 || stata==2 || stata==1;
	}

	@Override
	public void onClick(View v) {
		// Appends the pressed button's label to the current text, separated by a comma: text "A"
		// plus button "B" gives "A,B", and an empty field gives just "B". The result still passes
		// through the length filter.
		Button bu = (Button)v;
		String com = content_edit_text.getText().toString();
		String t = TextUtils.isEmpty(com) ? bu.getText().toString() : com + "," + bu.getText().toString();
		content_edit_text.setText(t);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Listener was added before the setText calls in onActivityCreated, so the count also
		// updates for preloaded text and preset buttons.
		count.setText(String.valueOf(s.toString().length()));
	}
}
