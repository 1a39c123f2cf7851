package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;

import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeySettingDirectionView;

/**
 * Direction-key tab of the newer key setting panel (NewKeySettingView): the older panel's view,
 * reporting to the newer panel's ItemStateView.
 */
public class NewKeySettingDirectionView extends KeySettingDirectionView {

    public NewKeySettingDirectionView(Context context, ItemStateView callback, boolean isTemplate, boolean readOnly) {
        super(context, ItemStateView.asStatusCallback(callback), isTemplate, readOnly);
    }
}
