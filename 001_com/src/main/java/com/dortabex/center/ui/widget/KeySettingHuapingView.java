package com.dortabex.center.ui.widget;

import android.content.Context;

import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingHuapingView;

/**
 * Slide-screen tab of the older key setting panel (KeySettingView): the newer
 * panel's view, reporting to the older panel's StatusCallback.
 */
public class KeySettingHuapingView extends NewKeySettingHuapingView {

    public KeySettingHuapingView(Context context, StatusCallback callback, boolean readOnly) {
        super(context, StatusCallback.asItemState(callback), readOnly);
    }
}
