/*
 * Holds one page of a welcome sequence, configured only through its arguments. createImageFragment
 * packs its first int argument under "pane_num", along with the orientation flag and the
 * FragmentStyle. onCreate reads all three back, and the view is an empty FrameLayout.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WelcomeImageFragment extends Fragment {

	public static enum FragmentStyle {
		CROSS_FADE, SLIDING
	}
	/**
	 * These values equal the ordinals of CROSS_FADE and SLIDING in FragmentStyle.
	 */
	public static final int CROSS_FADE = 0;
	public static final int SLIDING = 1;
	private int panelNumber;
	private boolean portraitOrientation;
	/**
	 * SLIDING holds only until onCreate, which overwrites it with the "fragment_style" argument;
	 * it becomes null if that key was not set.
	 */
	private FragmentStyle fragmentStyle = FragmentStyle.SLIDING;

	private View createView(LayoutInflater inflater, Bundle bundle) {
		return new FrameLayout(inflater.getContext());
	}

	public static WelcomeImageFragment createImageFragment(
			int fragmentStyle, FragmentStyle fragmentType,
			boolean isPortrait) {
		WelcomeImageFragment fragment = new WelcomeImageFragment();
		Bundle args = new Bundle();
		args.putInt("pane_num", fragmentStyle);
		args.putBoolean("portrait_orientation", isPortrait);
		args.putSerializable("fragment_style", fragmentType);
		fragment.setArguments(args);
		return fragment;
	}

	public int getPanelNumber() {
		return panelNumber;
	}

	public FragmentStyle getFragmentStyle() {
		return fragmentStyle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required: without createImageFragment, getArguments() is null and the next
		// line throws.
		Bundle arguments = getArguments();
		panelNumber = arguments.getInt("pane_num", 0);
		// Portrait is the default when the flag is absent; a missing panel number becomes 0.
		portraitOrientation = arguments.getBoolean("portrait_orientation", true);
		fragmentStyle = (FragmentStyle) arguments
				.getSerializable("fragment_style");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return createView(inflater, savedInstanceState);
	}

	public void setFragmentStyle(FragmentStyle fragmentStyle) {
		this.fragmentStyle = fragmentStyle;
	}
}
