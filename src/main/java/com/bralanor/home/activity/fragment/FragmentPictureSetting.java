/*
 * Settings screen where the user picks one of three picture sizes and one of two video options.
 * Each choice is saved as a string in its own SharedPreferences file, under a key equal to that
 * file's name. onActivityCreated wires the buttons, reads the saved choices and highlights the
 * matching buttons; a click saves the new choice and moves the highlight. The static
 * getWithAndHeight turns the saved picture choice into a width and height. It prefers a remote
 * config value from UmengUtil for that size and falls back to the built-in constants.
 */
package com.bralanor.home.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bralanor.home.R;
import com.cylavo.UmengUtil;

public class FragmentPictureSetting extends Fragment implements View.OnClickListener {
	/**
	 * PICTRUE_CONFIG names both the preferences file and the key; the _S, _D and _L strings are
	 * the values stored there.
	 */
	public static final String PICTRUE_CONFIG = "pictrue_config";
	public static final String PICTRUE_CONFIG_S = "pictrue_config_s";
	public static final String PICTRUE_CONFIG_D = "pictrue_config_d";
	public static final String PICTRUE_CONFIG_L = "pictrue_config_l";
	/**
	 * The *_VALUE strings are "widthxheight" fallbacks for getWithAndHeight; "400x600" becomes
	 * width 400 and height 600.
	 */
	public static final String PICTRUE_CONFIG_L_VALUE = "400x600";
	public static final String PICTRUE_CONFIG_D_VALUE =  "200x300";
	public static final String PICTRUE_CONFIG_S_VALUE = "100x150";
	/**
	 * Plays the same file-name-and-key role for the video setting, whose stored values are
	 * VIDEO_CONFIG_S or VIDEO_CONFIG_DEFAUT.
	 */
	public static final String VIDEO_CONFIG = "video_config";
	public static final String VIDEO_CONFIG_S= "video_config_s";
	public static final String VIDEO_CONFIG_DEFAUT = "video_config_defaut";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_picture_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The three picture buttons share this fragment's onClick; each video button gets its own
		// DoClick.
		getView().findViewById(R.id.larger).setOnClickListener(this);
		getView().findViewById(R.id.small).setOnClickListener(this);
		getView().findViewById(R.id.defalt).setOnClickListener(this);
		getView().findViewById(R.id.vedio_small2).setOnClickListener(new DoClick());
		getView().findViewById(R.id.vedio_defalt).setOnClickListener(new DoClick());
		String config = getConfig();
		View viewHL = null;
		// Any stored value other than L or S, including the default, highlights the default
		// button.
		if(PICTRUE_CONFIG_L.equals(config)){
			viewHL = getView().findViewById(R.id.larger);  
		}else if(PICTRUE_CONFIG_S.equals(config)){
			viewHL = getView().findViewById(R.id.small);
		}else {
			viewHL = getView().findViewById(R.id.defalt);
		}
		updataUi(viewHL);
		
		config = getVideoConfig();
		View viewHLV = null;
		if(VIDEO_CONFIG_DEFAUT.equals(config)){
			viewHLV = getView().findViewById(R.id.vedio_defalt);  
		}else if(VIDEO_CONFIG_S.equals(config)){
			viewHLV = getView().findViewById(R.id.vedio_small2);
		}
		updataVideoUi(viewHLV);
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view) {
		// Starting from the default means an id not in the switch stores PICTRUE_CONFIG_D.
		String config=PICTRUE_CONFIG_D;
		switch (view.getId()) {
		case R.id.larger:
			config = PICTRUE_CONFIG_L;
			break;

		case R.id.defalt:
			config = PICTRUE_CONFIG_D;
			break;
		case R.id.small:
			config = PICTRUE_CONFIG_S;
			break;
		default:
			break;
		}
		setConfigLocal(config);
		// The highlight moves only after the choice is saved, and whatever view was clicked is the
		// one marked.
		updataUi(view);
	}
	
	/**
	 * All three buttons are reset to ic_drugs_ok before the given one gets ic_drugs_ok_click, so
	 * one picture button is highlighted at a time.
	 */
	private void updataUi(View view){
		getView().findViewById(R.id.larger).setBackgroundResource(R.drawable.ic_drugs_ok);
		getView().findViewById(R.id.small).setBackgroundResource(R.drawable.ic_drugs_ok);
		getView().findViewById(R.id.defalt).setBackgroundResource(R.drawable.ic_drugs_ok);
		view.setBackgroundResource(R.drawable.ic_drugs_ok_click);
	}
	private void updataVideoUi(View view){
		getView().findViewById(R.id.vedio_defalt).setBackgroundResource(R.drawable.ic_drugs_ok);
		getView().findViewById(R.id.vedio_small2).setBackgroundResource(R.drawable.ic_drugs_ok);
		view.setBackgroundResource(R.drawable.ic_drugs_ok_click);
	}

	private String getConfig() {
		SharedPreferences sp = getActivity().getSharedPreferences(PICTRUE_CONFIG, Context.MODE_PRIVATE);
		// With nothing saved yet, this returns PICTRUE_CONFIG_D, so new installs show and use the
		// default size.
		String value = sp.getString(PICTRUE_CONFIG, PICTRUE_CONFIG_D);
		return value;
	}
	private String getVideoConfig() {
		SharedPreferences sp = getActivity().getSharedPreferences(VIDEO_CONFIG, Context.MODE_PRIVATE);
		String value = sp.getString(VIDEO_CONFIG, VIDEO_CONFIG_DEFAUT);
		return value;
	}

	private boolean setConfigLocal(String name) {
		SharedPreferences sp = getActivity().getSharedPreferences(PICTRUE_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PICTRUE_CONFIG, name);
		// commit writes synchronously and returns whether the write succeeded; the callers here
		// ignore the result.
		return edit.commit();
	}
	private boolean setVideoConfigLocal(String name) {
		SharedPreferences sp = getActivity().getSharedPreferences(VIDEO_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(VIDEO_CONFIG, name);
		return edit.commit();
	}
	
	
	/**
	 * Returns {width, height} as floats.
	 */
	public static float[] getWithAndHeight(Context context){
		float[] wh = new float[2];
		SharedPreferences sp = context.getSharedPreferences(PICTRUE_CONFIG, Context.MODE_PRIVATE);
		String value = sp.getString(PICTRUE_CONFIG, PICTRUE_CONFIG_D);
		String key=null;
		if(PICTRUE_CONFIG_L.equals(value)){
			key="image_size_larger";
		}else if(PICTRUE_CONFIG_S.equals(value)){
			key="image_size_small";
		}else {
			key="image_size_defalt";
		}
		// The remote parameter key depends on the saved size, so each size can be tuned
		// separately.
		Object obj = UmengUtil.getInstance().getConfigParams(context, key);
		String umval = null;
		boolean matcher = false;
		// The remote value is used only if it is a non-empty String that getConfigFormatMatcher
		// accepts. Otherwise the built-in value for the same size is used: with S saved and no
		// remote value, "100x150" gives {100, 150}.
		if(obj != null && obj instanceof String){
			 umval=(String) obj;
			 if(!TextUtils.isEmpty(umval)){
				 matcher= UmengUtil.getInstance().getConfigFormatMatcher(umval);
			 }
		}
		if(!matcher){
			if(PICTRUE_CONFIG_L.equals(value)){
				umval=PICTRUE_CONFIG_L_VALUE;
			}else if(PICTRUE_CONFIG_S.equals(value)){
				umval=PICTRUE_CONFIG_S_VALUE;
			}else {
				umval=PICTRUE_CONFIG_D_VALUE;
			}
		}
		// The part before "x" is width and the part after is height.
		String[] split = umval.split("x");
		wh[0]=Float.valueOf(split[0]);
		wh[1]=Float.valueOf(split[1]);
		return wh;
	}
	
	/**
	 * Click handler for the two video buttons, kept apart from the picture handler because it
	 * saves to the video preferences.
	 */
	public class DoClick	implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Falls back to the default video value for ids the switch does not match.
			String taretValue=VIDEO_CONFIG_DEFAUT;
			switch (view.getId()) {
			case R.id.vedio_small2:
				taretValue = VIDEO_CONFIG_S;
				break;
			case R.id.vedio_defalt:
				taretValue = VIDEO_CONFIG_DEFAUT;
				break;
			default:
				break;
			}
			setVideoConfigLocal(taretValue);
			updataVideoUi(view);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the "video_photo_set" page tracking started in onResume.
		UmengUtil.getInstance().onPageEnd("video_photo_set");
		UmengUtil.getInstance().onPause(getActivity());
	}
	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("video_photo_set");
		UmengUtil.getInstance().onResume(getActivity());
	}
}
