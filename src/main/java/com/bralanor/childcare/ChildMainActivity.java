/*
 * Container screen that shows one child-care fragment chosen by the modle extra. onCreate copies
 * the intent extras into the fragment's arguments, and FragmentFactory maps the module name to a
 * fragment class. Menu selections the activity doesn't handle itself go to that fragment. With
 * permission "1" a favorites action opens another instance of this screen showing the favorite
 * list.
 */
package com.bralanor.childcare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.childcare.adapter.ChildCareSearchAdapter;
import com.bralanor.childcare.fragment.BaseFragment;
import com.bralanor.childcare.fragment.FragmentChildCareMain;
import com.bralanor.childcare.fragment.FragmentFavorite;
import com.bralanor.childcare.fragment.FragmentParentChildTabloid;
import com.bralanor.childcare.fragment.FragmentSerachResult;
import com.bralanor.childcare.fragment.FragmentTag;
import com.bralanor.home.R;

public class ChildMainActivity extends ChatBaseActivity {
	
	public static String url = "http://api.example/?json_route=";
	public static final String TITLE="title";
	public static final String MODLE="modle";
	public static final String CONTENT="content";
	public static final String PERMISSION="permission";
	public static final String FLAGID="flagid";
	private BaseFragment currentFragment;

	private ChildCareSearchAdapter adapter;
	private String mTitle = "",mId="";
	private String mContent="",mModle="",mPermission="";
	private String flagid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_container);
		mTitle = getIntent().getStringExtra(TITLE);
		mContent = getIntent().getStringExtra(CONTENT);
		mModle = getIntent().getStringExtra(MODLE);
		mPermission = getIntent().getStringExtra(PERMISSION);
		
		flagid = getIntent().getStringExtra(FLAGID);
		mId = getIntent().getStringExtra("id");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(mTitle);

		// On recreation the fragment manager restores the existing fragment, so none is added;
		// currentFragment is then looked up from the container.
		if ( savedInstanceState == null ) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
		
			// Arguments are attached before the transaction commits, so the fragment has them when
			// it is created.
			currentFragment = FragmentFactory.createInstance(mModle);
			Bundle arguments=new Bundle();
			arguments.putString(MODLE, mModle);
			arguments.putString(CONTENT, mContent);
			arguments.putString(TITLE, mTitle);
			arguments.putString(PERMISSION, mPermission);
			arguments.putString(FLAGID, flagid);
			arguments.putString("id", mId);
			currentFragment.setArguments(arguments);
			// Replaces whatever is in vp_pages, so only one module fragment is shown at a time.
			transaction.replace(R.id.vp_pages, currentFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		} else {
			currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.vp_pages);
		}
	}

	/**
	 * Fragment visible module
	 */
	public interface ModuleInterface{
		/**
		 * Values of the modle extra accepted by FragmentFactory.
		 */
		String MAIN = "main";
		String FRAGMENTSERACHRESULT = "fragmentserachresult";
		String FRAGMENTFAVORITE = "fragmentfavorite";
		String FRAGMENTTAG = "fragmenttag";
		String FRAGMENTPARENTCHILDTABLOID = "fragmentparentchildtabloid";
	}
	/**
	 * Fragment factory
	 */
	public static class FragmentFactory {
		/**
		 * Unknown or null names fall back to the main fragment; equals is called on the constants,
		 * so null is tolerated.
		 */
		public static BaseFragment createInstance(String fragmentName){
			if(ModuleInterface.MAIN.equals(fragmentName)){
				return new FragmentChildCareMain();
			}else if(ModuleInterface.FRAGMENTSERACHRESULT.equals(fragmentName)){
				return new FragmentSerachResult();
			}else if(ModuleInterface.FRAGMENTFAVORITE.equals(fragmentName)){
				return new FragmentFavorite();
			}else if(ModuleInterface.FRAGMENTTAG.equals(fragmentName)){
				return new FragmentTag();
			}else if(ModuleInterface.FRAGMENTPARENTCHILDTABLOID.equals(fragmentName)){
				return new FragmentParentChildTabloid();
			}
			return new FragmentChildCareMain();
		}
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Any permission other than "1", including a missing extra, hides the favorites action.
		if ("1".equals(mPermission)) {
			this.getSupportMenuInflater().inflate(R.menu.main_menu, menu);
			MenuItem item = menu.findItem(R.id.home_action);
			// Reuses the main_menu's home_action item, relabelled as favorites.
			item.setTitle(R.string.favorites);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Up navigation just closes this screen.
		case android.R.id.home: 
			finish();break;
		case R.id.home_action: 
			Intent intent = new Intent(this,ChildMainActivity.class);
			// Stored as an int, so the new instance's getStringExtra reads null and it shows no
			// favorites action.
			intent.putExtra(PERMISSION, 0);
			// The tapped item's title becomes the new screen's action bar title.
			intent.putExtra(TITLE, item.getTitle());
			intent.putExtra(MODLE, ModuleInterface.FRAGMENTFAVORITE);
			startActivity(intent);
			overridePendingTransition(R.anim.nux_slide_in_right,R.anim.nux_slide_out_right);
			break;
		default:
			// Without a current fragment, such items report not handled.
			handled = currentFragment!=null && currentFragment.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
