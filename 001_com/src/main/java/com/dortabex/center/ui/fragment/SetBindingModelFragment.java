package com.dortabex.center.ui.fragment;

/**
 * Sets the bound device model after logging in (0x1035, opened by LoginFragment): the device-type
 * picker, which hands the chosen model back with result 8211.
 */
public class SetBindingModelFragment extends SelectDeviceTypeFragment {

    public static SetBindingModelFragment getInstance() {
        return new SetBindingModelFragment();
    }
}
