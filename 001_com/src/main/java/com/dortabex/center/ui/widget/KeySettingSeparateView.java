package com.dortabex.center.ui.widget;

import android.content.Context;

import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingSeparateView;

/**
 * Press/release tab of the older key setting panel (KeySettingView): the newer
 * panel's view, reporting to the older panel's StatusCallback.
 */
public class KeySettingSeparateView extends NewKeySettingSeparateView {

    public KeySettingSeparateView(Context context, StatusCallback callback, boolean allowEdit, boolean readOnly) {
        super(context, StatusCallback.asItemState(callback), allowEdit, readOnly);
    }
}
