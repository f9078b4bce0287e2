/*
 * Lets the user pick one of two values with a pair of check boxes that act like radio buttons, and
 * returns the choice to the calling activity. The arguments give the starting value in "content"
 * and the result key in "modle". onActivityCreated normalizes content and sets the boxes, and the
 * click listeners keep exactly one box checked with content in step. onSave puts content under the
 * modle key in a RESULT_OK intent and finishes the activity. onCreateView must run first because
 * it looks up both boxes.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class FragmentUserSexUpdata extends  RoboSherlockFragment {
	 /**
	  * The current choice. After onActivityCreated it is always "男" or "女".
	  */
	 private String content ;
	 private String title ;
	 private String modle;
	 private CheckBox man,woman;
	 private EditText editText,digital;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        if (getArguments() != null) {
	        	title = getArguments().getString("title");
	        	content = getArguments().getString("content");
	        	modle = getArguments().getString("modle");
	        }
	        setHasOptionsMenu(true);
	 }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_sex_updata, container, false);
        man= (CheckBox)view.findViewById(R.id.checkBox_sex_man);
        woman= (CheckBox)view.findViewById(R.id.checkBox_sex_faman);
        return view;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only "男" or "1" selects the man box. Anything else, including null when the argument is
		// missing, becomes "女".
		if("男".equals(content)||"1".equals(content)){
			 content="男";
			  man.setChecked(true);
			  woman.setChecked(false);
		}else{
			 content="女";
			 man.setChecked(false);
			 woman.setChecked(true);
		}
		
		
		man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // When a click leaves this box unchecked, the other box is checked again, so both
                // boxes never end up unchecked. For example, unchecking man sets content to "女"
                // and checks woman.
                if(man.isChecked()){
                	 content="男";
                	  woman.setChecked(false);
                }else{
                	  content="女";
                	 woman.setChecked(true);
                }
			
			}
		});
		woman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // This mirrors the man listener. Unchecking woman sets content to "男" and checks
                // man.
                if(woman.isChecked()){
                	 content="女";
                	 man.setChecked(false);
                }else{
                	 content="男";
                	 man.setChecked(true);
                }
				
			}
		});
		
	}
	  @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        inflater.inflate(R.menu.feedback, menu);
	        MenuItem done = menu.findItem(R.id.action_feedback);
	        done.setTitle("保存");
	        done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem menuItem) {
	            	onSave();
	                return true;
	            }
	        });
	        super.onCreateOptionsMenu(menu, inflater);
	    }
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            // The home button saves before leaving, so going back also returns the current
	            // choice to the caller.
	            case android.R.id.home:
	            	onSave();
	                getActivity().finish();
	                break;

	            default:
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }

	private void onSave() {
		Intent intent = new Intent();
        // The result key is whatever string the caller passed as modle.
        intent.putExtra(modle, content);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
	}
}
