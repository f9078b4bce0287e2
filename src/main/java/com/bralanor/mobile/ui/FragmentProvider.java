package com.bralanor.mobile.ui;

import android.support.v4.app.Fragment;

/**
 * Gives the fragment that is currently shown.
 */
public interface FragmentProvider {

	/**
	 * @return the selected fragment, or null
	 */
	Fragment getSelected();
}
