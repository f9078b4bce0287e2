package com.bralanor.home.activity.fragment;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

/**
 * The month of safe pickup as a fragment (FragmentFactory type "security"). Its only caller, FragmentFactory, uses
 * none of its members, and nothing in the app sends the type "security" (the "safety*" tile opens CalendarActivity),
 * so it stays bare and unreached (see README).
 */
public class SecurityMonthFragment extends RoboSherlockFragment {
}
