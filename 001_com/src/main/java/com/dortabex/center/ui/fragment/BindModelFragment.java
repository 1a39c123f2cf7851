package com.dortabex.center.ui.fragment;

/**
 * Picks the device model to bind (0x1065): the device-type picker, which hands the chosen model's
 * identification and name back to the caller with result 8211.
 */
public class BindModelFragment extends SelectDeviceTypeFragment {

    public static BindModelFragment newInstance() {
        return new BindModelFragment();
    }
}
