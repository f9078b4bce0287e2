package com.bralanor.square;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

/**
 * Not written yet: a bare fragment so that FragmentFactory compiles (see README).
 */
public class BaseFragment extends RoboSherlockFragment {
}
