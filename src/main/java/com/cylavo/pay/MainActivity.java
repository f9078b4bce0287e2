/*
 * Hosts one payment-related fragment chosen by the fragmentName extra, under a shared title bar.
 * actionStart packs the fragment name, key, path, title and optional data into an intent. On first
 * creation, onCreate copies those extras into the fragment's arguments. initTitle then fills the
 * title bar and wires the back button to finish. Layout and view ids are fetched from
 * IdentifierUtil by their string names.
 */
package com.cylavo.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cylavo.pay.Fragment.FragmentAssets;
import com.cylavo.pay.Fragment.FragmentPay;
import com.cylavo.pay.Fragment.FragmentPayMethods;
import com.cylavo.pay.Fragment.FragmentVip;
import com.cylavo.pay.util.IdentifierUtil;

import java.io.Serializable;

public class MainActivity extends FragmentActivity {

    /**
     * Set only on first creation. After a recreation it stays null, because the fragment manager
     * restores the fragment itself.
     */
    private Fragment currentFragment;
    TextView nextTextView;
    TextView titleTextView;
    private String mKey="";
    private String mTitle = "";
    private String mFragmentName = "";
    private Serializable mData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdentifierUtil.getInstance().getLayout(this, "activity_main_pay"));
		mKey = getIntent().getStringExtra("key");
		mTitle=getIntent().getStringExtra("title");
		mFragmentName= getIntent().getStringExtra("fragmentName");
        // hasExtra can be true with a null value, since actionStart always puts data. mData then
        // stays null and is left out of the bundle.
        if(getIntent().hasExtra("data"))
            mData = getIntent().getSerializableExtra("data");
		// Build the fragment only on first creation; on recreation the fragment manager brings
		// back the earlier fragment with its arguments.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			currentFragment = FragmentFactory.createInstanceFragment(mFragmentName);
			Bundle bundle = new Bundle();
			bundle.putString("key", mKey);
			// path is read straight from the intent and is not kept in a field.
			bundle.putString("path", getIntent().getStringExtra("path"));
			bundle.putString("fragmentName", mFragmentName);
			bundle.putString("title", mTitle);
            if(mData!=null)
                bundle.putSerializable("data", mData);
			currentFragment.setArguments(bundle);
			transaction.replace(IdentifierUtil.getInstance().getID(this, "contain"), currentFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}
    // Runs after setContentView on every creation, because the title views are looked up from the
    // inflated layout.
    initTitle();
	}
	
    public void initTitle(){
        titleTextView=(TextView)findViewById(IdentifierUtil.getInstance().getID(this, "title"));
        nextTextView=(TextView)findViewById(IdentifierUtil.getInstance().getID(this, "next"));
        titleTextView.setText(mTitle==null?"":mTitle);
        // actionStart never sets the next extra, so activities started that way hide the right
        // title.
        setRightTitle(getIntent().getStringExtra("next"));
        
        findViewById(IdentifierUtil.getInstance().getID(this, "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    public void setRightTitle(String title){
        if(TextUtils.isEmpty(title)){
            // INVISIBLE rather than GONE keeps the view's space in the title bar. Null and empty
            // titles both hide it.
            nextTextView.setVisibility(View.INVISIBLE);
        }else{
            nextTextView.setVisibility(View.VISIBLE);
            nextTextView.setText(title);
        }
    }
    
	public static class FragmentFactory {

		/**
		 * Unknown or null names fall back to FragmentAssets, so a fragment is always returned.
		 */
		public static Fragment createInstanceFragment(String fragmentName) {
			if ("FragmentAssets".equals(fragmentName)) {
				return new FragmentAssets();
			} else if ("FragmentPay".equals(fragmentName)) {
				return new FragmentPay();
			} else if ("FragmentPayMethods".equals(fragmentName)) {
				return new FragmentPayMethods();
			}else if ("FragmentVip".equals(fragmentName)) {
				return new FragmentVip();
			}
			return new FragmentAssets();
		}

	}
	
	/**
	 * 启动FragmentActivity
	 * 
	 * @param activity
	 *            必须参数 当前页面Activity
	 * @param fragmentName
	 *            必须参数 如FragmentAssets等
	 * @param key 传给Fragment的key
	 * @param path 传给Fragment的path
	 * @param title 标题
	 * @param data 附加数据
	 */
	public static void actionStart(final Activity activity,String fragmentName, String key,String path,String title,Serializable data) {
		// A null activity makes this a no-op.
		if (activity != null) {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("fragmentName", fragmentName);
			intent.putExtra("key", key);
			intent.putExtra("title",title);
			intent.putExtra("path", path);
			intent.putExtra("data", data);
			activity.startActivity(intent);
		}
	}

    
}
