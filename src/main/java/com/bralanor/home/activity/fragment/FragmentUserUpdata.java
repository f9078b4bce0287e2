/*
 * Edits one profile text value and returns it to the calling activity. The arguments give the
 * title, the starting text and the result key (modle). onActivityCreated picks the digital field
 * or the plain editText based on the title, and sets length limits based on modle. The menu's save
 * item calls onSave, which validates the input with isCanEmpty. It then puts the visible field's
 * text under modle in a RESULT_OK intent and finishes the activity.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.UmengUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentUserUpdata extends  RoboSherlockFragment {
	 public String content ;
	 public String title ;
	 public String modle;
	 /**
	  * edit is an alias for whichever field is visible. It is set only in onActivityCreated and
	  * gives closeBoard its window token.
	  */
	 public EditText editText,digital,edit;
	 /**
	  * True when the title contains 手机, 电话 or QQ. It decides which field is shown, which one is
	  * read on save, and which one edit points to.
	  */
	 public boolean isShowDigita;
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
        View view = inflater.inflate(R.layout.fragment_user_updata, container, false);
        editText=(EditText)view.findViewById(R.id.updata_user_editText);
        digital=(EditText)view.findViewById(R.id.updata_user_Digital_editText);
  
        return view;
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isShowDigita=title!=null&&(title.contains("手机")||title.contains("电话")||title.contains("QQ"));
		digital.setVisibility(isShowDigita?View.VISIBLE:View.GONE);
		editText.setVisibility(isShowDigita?View.GONE:View.VISIBLE);
		// The hidden field is cleared, so only the visible one holds the starting text.
		digital.setText(isShowDigita?content:"");
		editText.setText(isShowDigita?"":content);
		edit=isShowDigita?digital:editText;
		// These keys get a 20-character limit on both fields.
		if("updata_user_qq".equals(modle)||"updata_user_name".equals(modle)||"updata_safe_remark".equals(modle)){
			digital.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}else if("updata_user_name".equals(modle)||"updata_user_name2".equals(modle)){
			// updata_user_name2 gets a 6-character limit, applied to editText only.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}else if("updata_user_adress".equals(modle)){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}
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
	            	// The keyboard is hidden even when validation fails and the screen stays open.
	            	closeBoard(getActivity());
	                return true;
	            }
	        });
	        super.onCreateOptionsMenu(menu, inflater);
	    }
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                getActivity().finish();
	                closeBoard(getActivity());
	                break;

	            default:
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }

	public void onSave() {
		if(isCanEmpty()){
			Intent intent = new Intent();
			intent.putExtra(modle, isShowDigita?digital.getText().toString():editText.getText().toString());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
       
	}
	/**
	 * Skipped when the activity is null, for example after the fragment has been detached.
	 */
	public void closeBoard(Activity activity){
		if(activity!=null){
			InputMethodManager imm = (InputMethodManager) activity
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
		}
		
	}
	/**
	 * Returns true when no alert message was set. For updata_user_phone, an empty digital field
	 * fails, and so does text that does not fully match the mobile regex. The second if-chain is
	 * separate, so it can add its own message for the other keys. For example, modle
	 * "updata_user_name" with an empty editText shows "姓名不能为空", returns false and sends no result.
	 * Keys not listed always pass.
	 */
	public boolean isCanEmpty(){
		boolean flag=false;
		String  alertStr = "";
		if("updata_user_phone".equals(modle)){
			if(TextUtils.isEmpty(digital.getText())){
				alertStr = "手机号码不能为空";
			}else if(!matcherNum(digital.getText().toString())){
				alertStr = "请输入正确的手机号码";
			}	
		}
		if("updata_user_jj_phone".equals(modle)){
			if(TextUtils.isEmpty(digital.getText())){
				alertStr = "电话号码不能为空";
			}		
		}else if("updata_user_name".equals(modle)){
			if(TextUtils.isEmpty(editText.getText())){
				alertStr = "姓名不能为空";
			}
		}else if("updata_user_jianhuren".equals(modle)){
			if(TextUtils.isEmpty(editText.getText())){
				alertStr = "紧急联系人不能为空";
			}
		}
		flag=TextUtils.isEmpty(alertStr);
		if(!flag){
			ToastShow.show(getActivity(), alertStr);
		}
        return flag;
	}
	 /**
	  * The pattern is compiled from UmengUtil's regex on each call. matches() requires the whole
	  * string to fit, not just part of it.
	  */
	 public boolean matcherNum(String num ){
	    	String mobileRegex = UmengUtil.getInstance().getRegularMobile( getActivity());
	    	Pattern pat = Pattern.compile(mobileRegex);
	        Matcher matcher = pat.matcher(num);
	        return matcher.matches();
	    }
}
