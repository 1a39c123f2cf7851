package com.dortabex.center.ui.widget;

import android.content.Context;

import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingRockerView;

/**
 * Rocker tab of the older key setting panel (KeySettingView): the newer
 * panel's view, reporting to the older panel's StatusCallback.
 */
public class KeySettingRockerView extends NewKeySettingRockerView {

    public KeySettingRockerView(Context context, StatusCallback callback, boolean readOnly) {
        super(context, StatusCallback.asItemState(callback), readOnly);
    }
}
