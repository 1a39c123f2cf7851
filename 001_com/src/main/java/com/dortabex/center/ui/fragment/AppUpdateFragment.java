package com.dortabex.center.ui.fragment;

/**
 * Update page opened by code 0x1082 (PC handle settings); the same page as SelfUpdateFragment.
 */
public class AppUpdateFragment extends SelfUpdateFragment {

    public static AppUpdateFragment newInstance() {
        return new AppUpdateFragment();
    }
}
