package com.dortabex.center.ui.widget;

import android.content.Context;

import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingSlideDiscView;

/**
 * Slide-disc tab of the older key setting panel (KeySettingView): the newer
 * panel's view, reporting to the older panel's StatusCallback.
 */
public class KeySettingSlideDiscView extends NewKeySettingSlideDiscView {

    public KeySettingSlideDiscView(Context context, StatusCallback callback, boolean readOnly) {
        super(context, StatusCallback.asItemState(callback), readOnly);
    }
}
